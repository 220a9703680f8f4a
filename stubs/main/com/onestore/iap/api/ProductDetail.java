// Stand-in for ONE store IAP's product record (com.onestore.iap.api.ProductDetail).
package com.onestore.iap.api;

public class ProductDetail {
    private final String productId;
    private final String type;
    private final String price;

    public ProductDetail(String productId, String type, String price) {
        this.productId = productId;
        this.type = type;
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "ProductDetail{productId=" + productId + ", type=" + type + ", price=" + price + '}';
    }
}
