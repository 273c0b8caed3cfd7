/*
 * Key names for info request records. They cover the requester's personal details, a partner's
 * details, five picture keys, request content and status, and amount bookkeeping. Values equal
 * their constant names, so each key appears in code exactly as it is stored.
 */
package com.lanlelor.android.raw.database;

public class InfoRequest {

    public static String user_obj = "user_obj";
    public static String professional_obj = "professional_obj";

    /**
     * rejectReason and rejectText are separate keys with separate strings, and one cannot stand in
     * for the other.
     */
    public static String requestStatus = "requestStatus";
    public static String rejectReason = "rejectReason";
    public static String requestType = "requestType";
    public static String isArchived = "isArchived";
    public static String fullName = "fullName";
    /**
     * The birth date is kept under two keys, dateOfBirth and dateOfBirthString, and the partner
     * fields below split the same way.
     */
    public static String dateOfBirth = "dateOfBirth";
    public static String timeOfBirth = "timeOfBirth";
    public static String gender = "gender";
    public static String motherName = "motherName";
    public static String placeOfBirth = "placeOfBirth";
    public static String maritalStatus = "maritalStatus";
    public static String personHeight = "personHeight";
    public static String personWeight = "personWeight";
    public static String horoscope = "horoscope";
    public static String hasHealthProblems = "hasHealthProblems";
    public static String requestPic = "requestPic";
    public static String rejectText = "rejectText";
    public static String deviceType = "deviceType";
    public static String deviceIdentifier = "deviceIdentifier";
    public static String dateOfBirthString = "dateOfBirthString";
    public static String healthProblems = "healthProblems";

    /**
     * The partner keys repeat the person's name, birth date, mother name and horoscope keys with a
     * partner prefix.
     */
    public static String partnerFullName = "partnerFullName";
    public static String partnerDateOfBirth = "partnerDateOfBirth";
    public static String partnerMotherName = "partnerMotherName";
    public static String partnerHoroscope = "partnerHoroscope";
    public static String requestPic1 = "requestPic1";
    public static String requestPic2 = "requestPic2";
    public static String requestPic3 = "requestPic3";
    public static String requestPic4 = "requestPic4";
    public static String partnerDateOfBirthString = "partnerDateOfBirthString";
    /**
     * The deduction, amount, delta and offset keys also appear in UserNotification with the same
     * strings.
     */
    public static String deduction = "deduction";
    public static String clarification_obj = "clarification_obj";
    public static String amount = "amount";
    public static String delta = "delta";

    public static String requestText = "requestText";
    public static String requestVoice = "requestVoice";
    public static String extraQuestions = "extraQuestions";
  
    public static String offset = "offset";

}
