/*
 * Sends one registration request over HTTP and turns the server's text reply into a numeric
 * status. The constructor builds requestUrl from three application properties. execute opens that
 * URL, reads the reply one character at a time, and sets status from the colon-separated prefix,
 * keeping the whole text in response. Status 1 means not finished, 2 cancelled, 3 an exception
 * before any status was set, 4 to 11 the failure kinds and 12 success.
 */
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;

public final class RegistrationRequest {
    public byte status = 1;
    private String response;
    private boolean cancelled = false;
    public String requestUrl;

    /**
     * A missing property is null; urlEncode passes null through, and string concatenation writes
     * it into the URL as the text "null".
     */
    public RegistrationRequest(MIDlet parent) {
        String urlOfServlet = parent.getAppProperty("sony.motricity.url");
        String CarrierDeviceId = parent.getAppProperty("CarrierDeviceId");
        String instanceIdentifier = parent.getAppProperty("sony.motricity.instanceIdentifier");
        this.requestUrl = urlOfServlet + "?instanceIdentifier=" + urlEncode(instanceIdentifier)
                + "&ownerIdentifier=" + urlEncode(CarrierDeviceId);
    }

    public final boolean isSuccess() {
        return this.status == 12;
    }

    public final String getResponse() {
        return this.response == null ? "" : this.response;
    }

    /**
     * Resets status, response and cancelled first, so each call starts fresh. If an exception
     * occurs after a status is set, that status is kept, but response stays null and getResponse
     * returns "".
     */
    public final void execute() {
        this.status = 1;
        this.response = null;
        this.cancelled = false;
        HttpConnection connection = null;
        InputStream input = null;
        StringBuffer str = new StringBuffer();

        try {
            int index = -1;
            int flag_success = -1;
            int flag_fail = -1;
            connection = (HttpConnection) Connector.open(this.requestUrl);
            input = connection.openInputStream();

            int char_;
            while ((char_ = input.read()) != -1) {
                // When cancelled is true, reading stops with status 2, and the partial text still
                // goes to response.
                if (this.cancelled) {
                    this.status = 2;
                    break;
                }

                str.append((char) char_);
                ++index;
                // the status prefix ends at a ':'; after "FAILURE:" a second ':' ends the reason
                if (flag_success == -1 && str.charAt(index) == ':') {
                    if (flag_fail == -1) {
                        String prefix = str.toString();
                        if (prefix.equals("FAILURE:")) {
                            flag_fail = index;
                            continue;
                        }

                        if (prefix.equals("SUCCESS:")) {
                            flag_success = index;
                            this.status = 12;
                        }
                        continue;
                    }

                    flag_success = index;
                    String prefix = str.toString();
                    if (prefix.equals("FAILURE:EXPIRED:")) {
                        this.status = 5;
                    } else if (prefix.equals("FAILURE:DB_ERROR:")) {
                        this.status = 4;
                    } else if (prefix.equals("FAILURE:INVALID_OWNERIDENTIFIER:")) {
                        this.status = 6;
                    } else if (prefix.equals("FAILURE:INVALID_INSTANCEIDENTIFIER:")) {
                        this.status = 7;
                    } else if (prefix.equals("FAILURE:NO_INSTANCEIDENTIFIER_OWNERIDENTIFIER:")) {
                        this.status = 8;
                    } else if (prefix.equals("FAILURE:NO_OWNERIDENTIFIER:")) {
                        this.status = 9;
                    } else if (prefix.equals("FAILURE:NO_INSTANCEIDENTIFIER:")) {
                        this.status = 10;
                    } else {
                        this.status = 11;
                    }
                }
            }

            this.response = str.toString();
        } catch (Exception e) {
            // Status 3 only replaces the initial 1, so an error after a decided prefix keeps that
            // status.
            if (this.status == 1) {
                this.status = 3;
            }
        }

        // Closing sits outside the first try so it runs whether or not reading failed; errors
        // while closing are ignored.
        try {
            if (input != null) {
                input.close();
            }

            if (connection != null) {
                connection.close();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Keeps ASCII letters, digits, '-', '_' and '.', and turns a space into '+'. Every other char
     * becomes '%' plus the last two lowercase hex digits of its code, padded with '0' when there
     * is only one digit: '/' becomes %2f and a tab becomes %09.
     */
    private static String urlEncode(String value) {
        if (value == null) {
            return null;
        } else {
            StringBuffer result = new StringBuffer();

            for (int i = 0; i < value.length(); ++i) {
                char curr = value.charAt(i);
                if (curr != '-' && curr != '_' && curr != '.' && (curr < 'a' || curr > 'z')
                        && (curr < 'A' || curr > 'Z') && (curr < '0' || curr > '9')) {
                    if (curr == ' ') {
                        result.append('+');
                    } else {
                        String hex = Integer.toHexString(curr);
                        if (hex != null && hex.length() > 0) {
                            result.append('%');
                            if (hex.length() > 1) {
                                result.append(hex.charAt(hex.length() - 2));
                            } else {
                                result.append('0');
                            }

                            result.append(hex.charAt(hex.length() - 1));
                        }
                    }
                } else {
                    result.append(curr);
                }
            }

            return result.toString();
        }
    }
}
