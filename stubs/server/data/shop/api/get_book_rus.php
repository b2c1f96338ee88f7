{"uid":"bg1","title":"Бхагавад-гита как она есть","author":"Вьяса","cover_image":"@SERVER@/img/promo.png","price":5,"short_contents":"Глава 1",
 "contents":[{"number":1,"title":"На поле битвы Курукшетра","texts":[{"txt_no":"1","preview":"Дхритараштра сказал","text_size":1200},{"txt_no":"2","preview":"Санджая сказал","text_size":900}]}]}
