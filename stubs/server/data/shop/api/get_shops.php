[{"name":"English books","lang":"eng","iconURL":"@SERVER@/img/shop_eng.png","isOpen":false,"msg":""},
 {"name":"Книги на русском","lang":"rus","iconURL":"@SERVER@/img/shop_rus.png","isOpen":false,"msg":""}]
