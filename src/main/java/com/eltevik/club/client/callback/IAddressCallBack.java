/*
 * Click callback reporting a String type together with the Address involved.
 */
package com.eltevik.club.client.callback;

import com.eltevik.club.client.entity.Address;

public interface IAddressCallBack {

    void onItemClick(String type, Address address);
}
