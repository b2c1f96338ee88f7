{"isError":false,"errMsg":"","gitabases":[{"name":"English","lang":"eng","iconURL":"@SERVER@/img/icon_eng.png"},
 {"name":"Russian","lang":"rus","iconURL":"@SERVER@/img/icon_rus.png"}],
 "shops":[{"name":"English books","lang":"eng","iconURL":"@SERVER@/img/shop_eng.png","isOpen":true,"msg":""},
 {"name":"Russian books","lang":"rus","iconURL":"@SERVER@/img/shop_rus.png","isOpen":true,"msg":""}]}
