// Stand-in for the hybrid framework's form part: one name and value of a multipart form.
package com.lantalio.libtask;

public class FormPart {
    final String name;
    final String value;

    public FormPart(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
