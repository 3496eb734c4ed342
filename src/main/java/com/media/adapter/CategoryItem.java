/*
 * Holds one category's number, name, description and logo URL exactly as given, with no setters;
 * CategoryAdapter reads all four and uses the number both as row text and as the hidden-list key.
 */
package com.media.adapter;

public class CategoryItem {
    private String categoryNo;
    private String categoryName;
    private String description;
    private String logoUrl;

    public CategoryItem(String categoryNo, String categoryName, String description, String logoUrl) {
        this.categoryNo = categoryNo;
        this.categoryName = categoryName;
        this.description = description;
        this.logoUrl = logoUrl;
    }

    String getLogoUrl() {
        return this.logoUrl;
    }

    public String getCategoryName() {
        return this.categoryName;
    }

    public String getCategoryNo() {
        return this.categoryNo;
    }

    String getDescription() {
        return this.description;
    }
}
