/*
 * ActiveAndroid row in HTTP_RESPONSE_CACHE that pairs a request string with its response string,
 * each in its own column.
 */
package com.telrinia.android.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "HTTP_RESPONSE_CACHE")
public class HttpCacheModel extends Model {

    @Column(name = "http_request")
    public String httpRequest;

    @Column(name = "http_response")
    public String httpResponse;
}
