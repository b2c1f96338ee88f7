package com.syvero.reader.model;

import java.util.ArrayList;

/**
 * Holds promo texts, button labels, image and donate URLs, and lists of books and shops. Code
 * lookups in it ignore case. getBookLink combines a shop's link template with a book's id.
 */
public class WB_Data {
    public String promo_text;
    public String btn1_text;
    public String btn2_text;
    public String btn3_text;
    public String top_image_url;
    public String donate_url;
    public String bottom_image_url;

    public ArrayList<WB_Book> books;
    public ArrayList<WB_Shop> shops;

    /**
     * For "all", returns the shop's link_all without a book lookup. Otherwise it fills {id} with
     * the book's id, so a link ".../item/{id}" with id 42 becomes ".../item/42". An unknown shop
     * or book, or any exception, yields "".
     */
    public String getBookLink(String shopCode, String bookCode){
        try{
            WB_Shop shop = findShop(shopCode);
            if(bookCode.equals("all")){
                return shop.link_all;
            }

            WB_Book book = findBook(bookCode);
            if(book != null && shop!= null){
                return shop.link.replace("{id}", book.wb_book_id);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * True only when both the code and the language match, ignoring case. A null list or field is
     * caught, and the method then returns false.
     */
    public boolean hasBook(String bookCode, String lang){
        try{
            for (int i = 0; i< books.size(); i++){
                WB_Book book = books.get(i);
                if(book.book_code.toLowerCase().equals(bookCode.toLowerCase()) &&
                        book.lang.toLowerCase().equals(lang.toLowerCase())) return true;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return  false;
    }

    /**
     * Returns the first shop whose code matches, or null if none does. Exceptions are not caught
     * here.
     */
    public WB_Shop findShop(String shopCode){
        for (WB_Shop shop : shops){
            if(shop.code.toLowerCase().equals(shopCode.toLowerCase())){
                return  shop;
            }
        }
        return null;
    }

    public WB_Book findBook(String bookCode){
        for (WB_Book book : books){
            if(book.book_code.toLowerCase().equals(bookCode.toLowerCase())){
                return  book;
            }
        }
        return null;
    }

}
