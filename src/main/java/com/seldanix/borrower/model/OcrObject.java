package com.seldanix.borrower.model;

/**
 * The name and ID number entered in the first verification step.
 */
public class OcrObject {
    public String name;
    public String identity;
}
