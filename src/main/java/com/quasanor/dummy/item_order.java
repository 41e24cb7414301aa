/*
 * Carries six String values, each fixed by the constructor and returned unchanged by its own
 * getter; nothing is parsed or checked, so null or malformed text passes straight through.
 */
package com.quasanor.dummy;

public class item_order {
    private final String id, job_id, customer_id, customer, img1, send_date;

    /**
     * Every parameter is a String taken by position, so swapping two, such as id and job_id, still
     * compiles and stores each in the other's field.
     */
    public item_order(String id, String job_id, String customer_id, String customer, String img1, String send_date) {
        this.id = id;
        this.job_id = job_id;
        this.customer_id = customer_id;
        this.customer = customer;
        this.img1 = img1;
        this.send_date = send_date;
    }
    public String getId() {
        return id;
    }
    public String getJob_id() {
        return job_id;
    }
    public String getCustomer_id() {
        return customer_id;
    }
    public String getCustomer() {
        return customer;
    }
    public String getImg1() {
        return img1;
    }
    public String getSend_date() {
        return send_date;
    }
}
