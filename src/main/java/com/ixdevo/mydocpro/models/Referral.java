package com.ixdevo.mydocpro.models;

/**
 * The referral form's binding variable. The screen reads the form from its views, so nothing is
 * read from this object.
 */
public class Referral {
}
