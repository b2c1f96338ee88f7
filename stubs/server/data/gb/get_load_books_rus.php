{"isError":false,"errMsg":"","gitabases":[{"name":"Английский","lang":"eng","iconURL":"@SERVER@/img/promo.png"},
 {"name":"Русский","lang":"rus","iconURL":"@SERVER@/img/promo.png"}],
 "shops":[{"name":"Книги на английском","lang":"eng","iconURL":"@SERVER@/img/promo.png","isOpen":true,"msg":""},
 {"name":"Книги на русском","lang":"rus","iconURL":"@SERVER@/img/promo.png","isOpen":true,"msg":""}]}
