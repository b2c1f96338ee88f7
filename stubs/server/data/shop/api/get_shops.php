[{"name":"English books","lang":"eng","iconURL":"@SERVER@/img/promo.png","isOpen":false,"msg":""},
 {"name":"Книги на русском","lang":"rus","iconURL":"@SERVER@/img/promo.png","isOpen":false,"msg":""}]
