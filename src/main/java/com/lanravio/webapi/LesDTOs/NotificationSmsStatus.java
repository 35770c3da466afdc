/*
 * Maps the SMS host's reply to a send into message, status, message id and numeric code.
 */
package com.lanravio.webapi.LesDTOs;

import java.io.Serializable;

/**
 * The SMS host's answer to a send.
 */
public class NotificationSmsStatus implements Serializable {
    private String message;
    private String status;
    private String sms_id;
    private Long code;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSms_id() {
        return sms_id;
    }

    public void setSms_id(String sms_id) {
        this.sms_id = sms_id;
    }

    public Long getCode() {
        return code;
    }

    public void setCode(Long code) {
        this.code = code;
    }

    /**
     * Prints all four fields; an absent field shows as the text null, which keeps the log line
     * readable.
     */
    @Override
    public String toString() {
        return "NotificationSmsStatus{message='" + message + "', status='" + status + "', sms_id='" + sms_id + "', code=" + code + "}";
    }
}
