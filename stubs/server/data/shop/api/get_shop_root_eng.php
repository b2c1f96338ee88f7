{"categories":[{"id":"1","Title":"Scriptures","books":[{"uid":"bg1","title":"Bhagavad-gita As It Is","author":"Vyasa","cover_image":"@SERVER@/img/promo.png","price":5}]}],
 "authors":[{"id":"2","Title":"Vyasa","books":[{"uid":"bg1","title":"Bhagavad-gita As It Is","author":"Vyasa","cover_image":"@SERVER@/img/promo.png","price":5}]}]}
