{"uid":"bg1","title":"Bhagavad-gita As It Is","author":"Vyasa","cover_image":"@SERVER@/img/promo.png","price":5,"short_contents":"Chapter 1",
 "contents":[{"number":1,"title":"Observing the Armies","texts":[{"txt_no":"1","preview":"Dhritarashtra said","text_size":1200},{"txt_no":"2","preview":"Sanjaya said","text_size":900}]}]}
