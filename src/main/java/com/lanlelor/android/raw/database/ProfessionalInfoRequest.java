/*
 * Key names for professional info requests. The personal and partner detail keys repeat
 * InfoRequest's, without the unnumbered requestPic. The same key string therefore reads the
 * matching field on either record type.
 */
package com.lanlelor.android.raw.database;

public class ProfessionalInfoRequest {

    public static String user_obj = "user_obj";
    public static String professional_obj = "professional_obj";
    /**
     * professionalInfoRequest_obj appears as a key here, on the record type whose name it carries.
     */
    public static String professionalClarification_obj = "professionalClarification_obj";
    public static String professionalInfoRequest_obj = "professionalInfoRequest_obj";

    
    public static String fullName = "fullName";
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
    public static String dateOfBirthString = "dateOfBirthString";
    public static String healthProblems = "healthProblems";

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
     * Workflow keys: the previous request reference, status, content as text or voice, and the
     * archive key.
     */
    public static String previousProfessionalRequest = "previousProfessionalRequest";
    public static String requestStatus = "requestStatus";
    public static String requestText = "requestText";
    public static String requestVoice = "requestVoice";
    public static String isArchived = "isArchived";
    
    /**
     * The rate, type, status-at-time, priority and blocking keys match those in
     * ProfessionalClarification.
     */
    public static String actualRate = "actualRate";
    public static String requestType = "requestType";
    public static String proStatusAtTime = "proStatusAtTime";
    public static String isPriority = "isPriority";
    public static String isBlocking = "isBlocking";
    
    
}
