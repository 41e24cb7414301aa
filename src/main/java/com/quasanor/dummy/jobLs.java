/*
 * Bundles 67 String values into one immutable object. The constructor copies each positional
 * argument into a final field of the same name, and each field has one getter that returns it
 * unchanged. There are no setters, defaults or checks, so a value stays as it was at construction,
 * and null, empty or malformed text is stored as given. Dates, times, amounts, coordinates, scores
 * and flags are all kept as text, so any ordering or arithmetic needs parsing by the caller.
 */
package com.quasanor.dummy;

/**
 * With final fields and no setters, changing any value means building a new instance and passing
 * all 67 arguments again.
 */
public class jobLs {

    /**
     * Fields are declared one per line in exactly the constructor's parameter order, so when a
     * field is added or moved, each assignment can be checked against its declaration line by
     * line.
     */
    private final String job_no;
    private final String engine_no;
    private final String type_id;
    private final String model_id;
    private final String car_id;
    private final String owner_firstname;
    private final String owner_lastname;
    private final String owner_telno;
    private final String owner_gender;
    private final String owner_address;
    private final String country;
    /**
     * receive_date, apointment_date and apointment_time hold free text with no enforced format, so
     * string order matches date order only if every producer uses one fixed-width layout; for
     * example, 9/1 sorts after 10/1 because the character 9 is greater than 1.
     */
    private final String receive_date;
    private final String apointment_date;
    private final String apointment_time;
    private final String service_id;
    private final String note;
    private final String repair_id;
    /**
     * Flag, status and approval values such as delete_flag, job_status and the three approve
     * fields are free text; no allowed set is enforced, so a comparison must use the producer's
     * exact spelling and case.
     */
    private final String delete_flag;
    private final String job_status;
    private final String skc_approve;
    private final String skc_reason;
    private final String ad_approve;
    private final String ad_reason;
    private final String job2server;
    private final String contact_name;
    private final String contact_tel;
    private final String create_by;
    private final String create_date;
    private final String update_by;
    private final String update_date;
    private final String sidx;
    private final String job_flag;
    private final String download_status;
    /**
     * amount_hr, like distance, times_service and repair_times, is text; code that needs a number
     * must parse it, and Integer.parseInt or Double.parseDouble throw NumberFormatException on
     * empty or non-numeric text such as 2 hrs.
     */
    private final String amount_hr;
    private final String last_download;
    /**
     * The two coordinates are separate strings with nothing tying them together, so one can be
     * null or empty while the other is set.
     */
    private final String contact_address_latitude;
    private final String contact_address_longitude;
    private final String purchase_date;
    private final String times_service;
    private final String distance;
    private final String osc_approve;
    private final String osc_reason;
    private final String service_name;
    private final String model_name;
    private final String type_name;
    private final String approve_desc;
    private final String repair_name;
    private final String shop_name;
    /**
     * The four picture values are independent slots filled by position; an absent picture is
     * whatever the producer passed, such as null or empty text, and nothing checks the value's
     * form.
     */
    private final String picture1;
    private final String picture2;
    private final String picture3;
    private final String picture4;
    private final String signature_repair;
    private final String date_fixing;
    private final String repair_amount;
    private final String signature_customer ;
    private final String customer_signdate ;
    /**
     * These are five separate score values rather than an array, so totalling or averaging means
     * reading and parsing each one; for example, 4, 5, 3, 5 and 4 sum to 21 and average 4.2, while
     * a single empty score makes the parse throw.
     */
    private final String score1 ;
    private final String score2 ;
    private final String score3 ;
    private final String score4 ;
    private final String score5 ;
    private final String repair_reason ;
    private final String repair_times;
    private final String currency;
    private final String job_reason;
    private final String contact_reason;

    /**
     * Takes 67 Strings by position and assigns each to the same-named field with no checks.
     * Because every parameter has the same type, swapping two arguments such as owner_firstname
     * and owner_lastname still compiles and silently stores each in the other's field. The order
     * also differs from xmlJobLs, which takes id first, puts create_address after the longitude,
     * and moves purchase_date through osc_reason to after contact_reason. An argument list
     * therefore can't be reused between the two just by adding id in front.
     */
    public jobLs(String job_no, String engine_no, String type_id, String model_id, String car_id, String owner_firstname, String owner_lastname
            , String owner_telno, String owner_gender, String owner_address, String country, String receive_date
            , String apointment_date, String apointment_time, String service_id, String note, String repair_id, String delete_flag
            , String job_status, String skc_approve, String skc_reason, String ad_approve, String ad_reason, String job2server
            , String contact_name, String contact_tel, String create_by, String create_date, String update_by, String update_date
            , String sidx, String job_flag, String download_status, String amount_hr, String last_download, String contact_address_latitude
            , String contact_address_longitude, String purchase_date, String times_service, String distance, String osc_approve
            , String osc_reason, String service_name, String model_name, String type_name, String approve_desc, String repair_name
            , String shop_name, String picture1, String picture2, String picture3, String picture4, String signature_repair
            , String date_fixing, String repair_amount, String signature_customer, String customer_signdate, String score1
            , String score2, String score3, String score4, String score5, String repair_reason, String repair_times, String currency,
                      String job_reason, String contact_reason) {
        // Assignments copy references only. Since String is immutable, the caller can't later
        // change a stored value, and assignment order doesn't matter because no field depends on
        // another.
        this.job_no = job_no;
        this.engine_no = engine_no;
        this.type_id = type_id;
        this.model_id = model_id;
        this.car_id = car_id;
        this.owner_firstname = owner_firstname;
        this.owner_lastname = owner_lastname;
        this.owner_telno = owner_telno;
        this.owner_gender = owner_gender;
        this.owner_address = owner_address;
        this.country = country;
        this.receive_date = receive_date;
        this.apointment_date = apointment_date;
        this.apointment_time = apointment_time;
        this.service_id = service_id;
        this.note = note;
        this.repair_id = repair_id;
        this.delete_flag =delete_flag;
        this.job_status = job_status;
        this.skc_approve = skc_approve;
        this.skc_reason = skc_reason;
        this.ad_approve = ad_approve;
        this.ad_reason = ad_reason;
        this.job2server = job2server;
        this.contact_name = contact_name;
        this.contact_tel = contact_tel;
        this.create_by = create_by;
        this.create_date = create_date;
        this.update_by = update_by;
        this.update_date = update_date;
        this.sidx = sidx;
        this.job_flag = job_flag;
        this.download_status = download_status;
        this.amount_hr = amount_hr;
        this.last_download = last_download;
        this.contact_address_latitude = contact_address_latitude;
        this.contact_address_longitude = contact_address_longitude;
        this.purchase_date = purchase_date;
        this.times_service = times_service;
        this.distance = distance;
        this.osc_approve = osc_approve;
        this.osc_reason = osc_reason;
        this.service_name = service_name;
        this.model_name = model_name;
        this.type_name = type_name;
        this.approve_desc = approve_desc;
        this.repair_name = repair_name;
        this.shop_name = shop_name;
        this.picture1 = picture1;
        this.picture2 = picture2;
        this.picture3 = picture3;
        this.picture4 = picture4;
        this.signature_repair = signature_repair;
        this.date_fixing = date_fixing;
        this.repair_amount = repair_amount;
        this.signature_customer = signature_customer;
        this.customer_signdate = customer_signdate;
        this.score1 = score1;
        this.score2 = score2;
        this.score3 = score3;
        this.score4 = score4;
        this.score5 = score5;
        this.repair_reason = repair_reason;
        this.repair_times = repair_times;
        this.currency = currency;
        this.job_reason = job_reason;
        this.contact_reason = contact_reason;
    }

    /**
     * Returns the stored reference as is, including null if null was passed in; every getter below
     * does the same for its own field, with no trimming or defaulting.
     */
    public String getJob_no() {
        return job_no;
    }

    public String getEngine_no() {
        return engine_no;
    }

    public String getType_id() {
        return type_id;
    }

    public String getModel_id() {
        return model_id;
    }

    public String getCar_id() {
        return car_id;
    }

    public String getOwner_firstname() {
        return owner_firstname;
    }

    public String getOwner_lastname() {
        return owner_lastname;
    }

    public String getOwner_telno() {
        return owner_telno;
    }

    public String getOwner_gender() {
        return owner_gender;
    }

    public String getOwner_address() {
        return owner_address;
    }

    public String getCountry() {
        return country;
    }

    public String getReceive_date() {
        return receive_date;
    }

    /**
     * The spelling apointment is part of the public method name, so correcting it renames the
     * accessor and every call site must change with it.
     */
    public String getApointment_date() {
        return apointment_date;
    }

    public String getApointment_time() {
        return apointment_time;
    }

    public String getService_id() {
        return service_id;
    }

    public String getNote() {
        return note;
    }

    public String getRepair_id() {
        return repair_id;
    }

    public String getDelete_flag() {
        return delete_flag;
    }

    public String getJob_status() {
        return job_status;
    }

    public String getSkc_approve() {
        return skc_approve;
    }

    public String getSkc_reason() {
        return skc_reason;
    }

    public String getAd_approve() {
        return ad_approve;
    }

    public String getAd_reason() {
        return ad_reason;
    }

    public String getJob2server() {
        return job2server;
    }

    public String getContact_name() {
        return contact_name;
    }

    public String getContact_tel() {
        return contact_tel;
    }

    public String getCreate_by() {
        return create_by;
    }

    public String getCreate_date() {
        return create_date;
    }

    public String getUpdate_by() {
        return update_by;
    }

    public String getUpdate_date() {
        return update_date;
    }

    public String getSidx() {
        return sidx;
    }

    public String getJob_flag() {
        return job_flag;
    }

    public String getDownload_status() {
        return download_status;
    }

    public String getAmount_hr() {
        return amount_hr;
    }

    public String getLast_download() {
        return last_download;
    }

    /**
     * Returns text; using it as a number needs Double.parseDouble, which accepts a value like -6.2
     * but throws NumberFormatException on empty text and NullPointerException on null.
     */
    public String getContact_address_latitude() {
        return contact_address_latitude;
    }

    public String getContact_address_longitude() {
        return contact_address_longitude;
    }

    public String getPurchase_date() {
        return purchase_date;
    }

    public String getTimes_service() {
        return times_service;
    }

    public String getDistance() {
        return distance;
    }

    public String getOsc_approve() {
        return osc_approve;
    }

    public String getOsc_reason() {
        return osc_reason;
    }

    public String getService_name() {
        return service_name;
    }

    public String getModel_name() {
        return model_name;
    }

    public String getType_name() {
        return type_name;
    }

    public String getApprove_desc() {
        return approve_desc;
    }

    public String getRepair_name() {
        return repair_name;
    }

    public String getShop_name() {
        return shop_name;
    }

    public String getPicture1() {
        return picture1;
    }

    public String getPicture2() {
        return picture2;
    }

    public String getPicture3() {
        return picture3;
    }

    public String getPicture4() {
        return picture4;
    }

    public String getSignature_repair() {
        return signature_repair;
    }

    public String getDate_fixing() {
        return date_fixing;
    }

    /**
     * Returns the amount as the given text; parsing with new BigDecimal keeps decimals exact,
     * whereas double arithmetic turns 0.1 plus 0.2 into 0.30000000000000004.
     */
    public String getRepair_amount() {
        return repair_amount;
    }

    public String getSignature_customer() {
        return signature_customer;
    }

    public String getCustomer_signdate() {
        return customer_signdate;
    }

    public String getScore1() {
        return score1;
    }

    public String getScore2() {
        return score2;
    }

    public String getScore3() {
        return score3;
    }

    public String getScore4() {
        return score4;
    }

    public String getScore5() {
        return score5;
    }

    public String getRepair_reason() {
        return repair_reason;
    }

    public String getRepair_times() {
        return repair_times;
    }

    public String getCurrency() {
        return currency;
    }

    public String getJob_reason() {
        return job_reason;
    }

    /**
     * Last of the 67 accessors, matching the final constructor parameter; adding a field means
     * extending the declarations, the constructor's parameter list with every call site, and this
     * set of getters.
     */
    public String getContact_reason() {
        return contact_reason;
    }
}
