{"isError":false,"errMsg":"","gitabases":[{"name":"Английский","lang":"eng","iconURL":"@SERVER@/img/icon_eng.png"},
 {"name":"Русский","lang":"rus","iconURL":"@SERVER@/img/icon_rus.png"}],
 "shops":[{"name":"Книги на английском","lang":"eng","iconURL":"@SERVER@/img/shop_eng.png","isOpen":true,"msg":""},
 {"name":"Книги на русском","lang":"rus","iconURL":"@SERVER@/img/shop_rus.png","isOpen":true,"msg":""}]}
