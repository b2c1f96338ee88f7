[{"lang":"eng","icon":"@SERVER@/img/app_reader.png","content_langs":"eng,rus","name":"Gitabase Reader","descr":"Read the Gitabase books","package":"com.syvero.reader"},
 {"lang":"eng","icon":"@SERVER@/img/app_daily.png","content_langs":"eng","name":"Daily Verse","descr":"A verse a day","package":"com.example.dailyverse"}]
