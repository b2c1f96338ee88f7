[{"name":"English books","lang":"eng","iconURL":"@SERVER@/img/promo.png","isOpen":false,"msg":""}]
