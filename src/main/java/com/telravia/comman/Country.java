/*
 * Holds a country's name and code; toString returns only the name, so views rendering items as
 * text show it.
 */
package com.telravia.comman;

public class Country {

    private String _name;
    private String _code;

    public Country(String name, String code) {
        _name = name;
        _code = code;
    }

    public String toString() {
        return _name;
    }

    public String getName() {
        return _name;
    }

    public String getCode() {
        return _code;
    }
}
