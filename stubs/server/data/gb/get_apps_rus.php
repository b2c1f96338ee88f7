[{"lang":"rus","icon":"@SERVER@/img/promo.png","content_langs":"eng,rus","name":"Гитабаза","descr":"Книги Гитабазы на русском","package":"com.syvero.reader"}]
