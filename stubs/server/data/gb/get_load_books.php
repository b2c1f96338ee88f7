{"isError":false,"errMsg":"","gitabases":[{"name":"English","lang":"eng","count":"2","iconURL":"@SERVER@/img/promo.png"}],
 "shops":[{"name":"English books","lang":"eng","iconURL":"@SERVER@/img/promo.png","isOpen":true,"msg":""}]}
