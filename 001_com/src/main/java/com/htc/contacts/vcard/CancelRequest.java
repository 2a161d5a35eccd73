/*
 * Holds the id and display name of a job to cancel, both fixed at construction.
 */
package com.htc.contacts.vcard;

public class CancelRequest {
    public final int jobId;
    public final String displayName;

    public CancelRequest(int jobId, String displayName) {
        this.jobId = jobId;
        this.displayName = displayName;
    }
}
