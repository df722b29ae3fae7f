/*
 * ActiveAndroid row in COUNTRY_TABLE holding a country's name, code, abbreviation and an int
 * countryId, which is its own column apart from the row id that Model manages.
 */
package com.telrinia.android.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "COUNTRY_TABLE")
public class CountryModel extends Model {

    @Column(name = "country_name")
    public String countryName;

    @Column(name = "country_code")
    public String countryCode;

    @Column(name = "country_id")
    public int countryId;

    @Column(name = "country_abbr")
    public String countryAbbr;
}
