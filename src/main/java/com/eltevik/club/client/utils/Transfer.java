/*
 * Holds the personal pager, home pager and push service in public static fields, shared across the
 * program. Each field starts as null, so readers must check for null.
 */
package com.eltevik.club.client.utils;

import com.eltevik.club.client.base.impl.HomePager;
import com.eltevik.club.client.base.impl.PersonalPager;
import com.eltevik.club.client.service.PushService;

public class Transfer {
    public static PersonalPager personalPager = null;
    public static HomePager homePager = null;

    public static PushService pushService = null;
}
