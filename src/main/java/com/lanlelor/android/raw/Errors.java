/*
 * Pairs each error kind with an integer code, read through getValue. Codes are not unique: 500,
 * 406, 305, 304 and 102 each belong to two constants. So a code cannot be mapped back to a single
 * constant, and comparing constants differs from comparing numbers.
 */
package com.lanlelor.android.raw;

public enum Errors {
    UnhandledError(141),
    ValidationError(142),

    InvalidReceipt(406),
    TransactionIdAlreadyExist(409),

    UnhandledPurchaseError(500),
    WcfError(503),

    NotEnoughBalance(304),

    AlreadyAnswered(305),
    AlreadyClarified(309),
    ProfCanNotClarify(401),


    NotSubscribed(306),
    OldRequestCantClarify(308),
    ValidationErrorFix(151),
    ServerDown(599),
    InternalError(500),
    TokenIsNotProvided(402),
    CustomerNotFound(404),
    ErrorCreatingCustomer(501),
    ProfessionalNotFound(405),
    VoicePackageNotFound(403),
    VoicePackageNotFound2(406),
    CouldNotCreateCharge(502),

    AlreadyFollowing(102),

    CampaignNotFoundOrHasEnded(304),

    DataError(305),

    CampaignTakenByUserBefore(100),

    CampaignTakenByDeviceBefore(101),

    CampaignNotForThisUser(102);


    private int value;

    Errors(int i) {
        this.value = i;
    }

    public int getValue() {
        return value;
    }
}
