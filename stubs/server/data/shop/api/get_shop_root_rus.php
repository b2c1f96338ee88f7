{"categories":[{"id":"1","Title":"Писания","books":[{"uid":"bg1","title":"Бхагавад-гита как она есть","author":"Вьяса","cover_image":"@SERVER@/img/promo.png","price":5}]}],
 "authors":[{"id":"2","Title":"Вьяса","books":[{"uid":"bg1","title":"Бхагавад-гита как она есть","author":"Вьяса","cover_image":"@SERVER@/img/promo.png","price":5}]}]}
