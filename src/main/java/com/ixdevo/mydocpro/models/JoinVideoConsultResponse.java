/*
 * Wraps the JoinVideoConsult payload under data, read through getData.
 */
package com.ixdevo.mydocpro.models;

public class JoinVideoConsultResponse {
    private JoinVideoConsult data;

    public JoinVideoConsult getData() {
        return data;
    }
}
