[{"lang":"rus","icon":"@SERVER@/img/app_reader.png","content_langs":"eng,rus","name":"Гитабаза","descr":"Книги Гитабазы на русском","package":"com.syvero.reader"}]
