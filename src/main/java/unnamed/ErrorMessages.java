package unnamed;

/**
 * Maps client and server error codes to localized error messages.
 */
public final class ErrorMessages {

    /**
     * Maps server exceptions to appropriate error messages
     * 
     * @param error
     *            - The server exception being thrown
     * @return - localized string
     */
    public static String describe(ServerException error) {
        // The exception must not be null; only its code is used.
        return describeServerCode(error.code);
    }

    /**
     * Gets the appropriate error message for an error code
     * 
     * @param errorCode
     *            - The error code to map to a message
     * @return localized error string
     */
    public static String describeCode(int errorCode) {
        // Codes in these ranges go to the server messages; 8010, for example, has no case there
        // and gets SERVER_MSG_DEFAULT.
        boolean serverErrorCode = (3000 <= errorCode && errorCode <= 3008)
                || errorCode == 3010 || errorCode == 3100
                || (4000 <= errorCode && errorCode <= 4003)
                || (8005 <= errorCode && errorCode <= 8019) || errorCode == 9000
                || errorCode == 9001;

        if (serverErrorCode) {
            return describeServerCode(errorCode);
        }
        String msg;
        switch (errorCode) {

        case 7000:
            msg = Constants.ERROR_MSG_7000;
            break;
        case 2000:
            msg = Constants.ERROR_MSG_2000;
            break;
        case 7100:
            msg = Constants.ERROR_MSG_7100;
            break;
        default:
            msg = Constants.ERROR_MSG_DEFAULT;
        }

        // The code is the only argument formatted into the message, for the known codes and for
        // the default alike.
        return Strings.format(msg,
                new String[] { String.valueOf(errorCode) });
    }

    /**
     * Gets an appropriate error message for errors from the server
     * 
     * @param errorCode
     *            - The error code to map to a message
     * @return localized error string
     */
    static String describeServerCode(int errorCode) {
        String errorMsg = null;
        switch (errorCode) {
        // Codes in this group share the first server message, and the next group shares the
        // second; any other code gets the default.
        case 4002:
        case 3000:
        case 3002:
            errorMsg = Constants.SERVER_MSG_1;
            break;
        case 3001:
        case 3003:
        case 3004:
        case 3100:
        case 3008:
        case 4000:
        case 4001:
            errorMsg = Constants.SERVER_MSG_2;
            break;

        default:
            errorMsg = Constants.SERVER_MSG_DEFAULT;
        }
        return Strings.format(errorMsg, new String[] { String
                .valueOf(errorCode) });
    }

}
