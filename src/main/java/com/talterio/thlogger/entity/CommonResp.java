/*
 * Holds a response's device serial, trip number, message and integer status code.
 */
package com.talterio.thlogger.entity;

public class CommonResp {
    public String deviceSerial;
    public String message;
    public String tripNumber;
    public int statusCode;
}
