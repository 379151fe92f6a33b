/*
 * Part of the billing stand-in (Google Play's billing service can't be had here): the outcome
 * of a billing call, a response code and a message; response 0 is success.
 */
package com.veltetor.iabv3;

public class IabResult {
    private final int m_response;
    private final String m_message;

    public IabResult(int response, String message) {
        m_response = response;
        m_message = message;
    }

    public int getResponse() {
        return m_response;
    }

    public boolean isSuccess() {
        return m_response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + m_message + " (response " + m_response + ")";
    }
}
