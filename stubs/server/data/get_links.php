{"promo_text":"<b>Bhagavad-gita</b> as a printed book","btn1_text":"Support the project","btn2_text":"Order this book","btn3_text":"All our books",
 "top_image_url":"@SERVER@/img/promo_top.png","bottom_image_url":"@SERVER@/img/promo_bottom.png","donate_url":"https://donate.example/gitabase",
 "books":[{"wb_book_id":"1001","book_code":"bg","lang":"eng"}],
 "shops":[{"img":"@SERVER@/img/wb_shop.png","link":"https://shop.example/catalog/{id}/detail","link_all":"https://shop.example/brands/gitabase","code":"ru","country":"Russia"}]}
