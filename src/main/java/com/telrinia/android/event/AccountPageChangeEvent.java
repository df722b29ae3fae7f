/*
 * Wraps one AccountActivity.ACCOUNT_PAGE value, which is given to the constructor and returned
 * unchanged by getPage; there is no setter.
 */
package com.telrinia.android.event;

import com.telrinia.android.ui.activity.AccountActivity;

public class AccountPageChangeEvent {

    private AccountActivity.ACCOUNT_PAGE mPage;

    public AccountPageChangeEvent(AccountActivity.ACCOUNT_PAGE page) {
        mPage = page;
    }

    public AccountActivity.ACCOUNT_PAGE getPage() {
        return mPage;
    }
}
