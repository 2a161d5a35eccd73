/*
 * One contact's name and phone numbers, passed in lists to ICoreLoader.uploadContact.
 */
package com.daltedex.smartdialer.communication;

import java.util.List;

public interface IContactData {

    public String getName();

    public List<String> getPhones();

}
