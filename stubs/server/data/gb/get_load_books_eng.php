{"isError":false,"errMsg":"","gitabases":[{"name":"English","lang":"eng","iconURL":"@SERVER@/img/promo.png"},
 {"name":"Russian","lang":"rus","iconURL":"@SERVER@/img/promo.png"}],
 "shops":[{"name":"English books","lang":"eng","iconURL":"@SERVER@/img/promo.png","isOpen":true,"msg":""},
 {"name":"Russian books","lang":"rus","iconURL":"@SERVER@/img/promo.png","isOpen":true,"msg":""}]}
