package com.tormetra.foodstar.Model;

/**
 * A device contact offered for invitation (InviteContactsActivity): name, phone number and the
 * contact photo's URI; email, when known, is used for an e-mail invitation instead of an SMS.
 */
public class PhoneContactModel {

    private String name;
    private String phone;
    private String email;
    private String picId;

    public PhoneContactModel() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPicId() {
        return picId;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }
}
