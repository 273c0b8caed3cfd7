// The classes the app reads and writes, with their field types and class-level permissions.
// Loaded by parse-server's schema migration at start. Row-level access is set by the cloud code
// (ACLs): several client queries carry no user constraint and rely on it.
const S = { type: 'String' }, N = { type: 'Number' }, B = { type: 'Boolean' }, F = { type: 'File' };
const D = { type: 'Date' }, O = { type: 'Object' }, A = { type: 'Array' };
const P = targetClass => ({ type: 'Pointer', targetClass });

const ANY = { '*': true }, AUTH = { requiresAuthentication: true }, NONE = {};
// the system classes keep Parse's open defaults (rows are guarded by their ACLs)
const OPEN = { find: ANY, get: ANY, count: ANY, create: ANY, update: ANY, delete: ANY, addField: ANY };
// read by anyone (rows may still be limited by their ACL), written by the server only
const READ = { find: ANY, get: ANY, count: ANY, create: NONE, update: NONE, delete: NONE, addField: NONE };
// created by signed-in clients, then changed by the server only
const CREATE = { find: ANY, get: ANY, count: ANY, create: AUTH, update: NONE, delete: NONE, addField: AUTH };
// created and deleted by signed-in clients (follow rows)
const CREATE_DELETE = { ...CREATE, delete: AUTH };
// written by clients, never read back by them
const WRITE_ONLY = { find: NONE, get: NONE, count: NONE, create: AUTH, update: NONE, delete: NONE, addField: AUTH };
// master key only
const MASTER = { find: NONE, get: NONE, count: NONE, create: NONE, update: NONE, delete: NONE, addField: NONE };

const personal = {
  fullName: S, dateOfBirthString: S, timeOfBirth: S, motherName: S, placeOfBirth: S, maritalStatus: S,
  personHeight: N, personWeight: N, horoscope: S, hasHealthProblems: B, healthProblems: S,
  partnerFullName: S, partnerMotherName: S, partnerDateOfBirthString: S, partnerHoroscope: S,
  requestPic1: F, requestPic2: F, requestPic3: F, requestPic4: F, requestVoice: F, requestText: S,
  requestType: S, extraQuestions: A, appLanguage: S, deviceType: S, deviceIdentifier: S
};
const status = { requestStatus: S, rejectText: S, isArchived: B, amount: N };

const definitions = [
  { className: '_User', classLevelPermissions: OPEN, fields: {
    fullname: S, appLanguage: S, deviceIdentifier: S, professional_obj: P('Professional'), profileComplete: B,
    sex: S, userImage: S, regularUserImageFile: F, facebookEmail: S, address: S, countryCode: S, phoneNumber: S,
    enableLogging: B, signupCampaign: S, regularCampaign: S, isVIP: B } },
  { className: '_Installation', classLevelPermissions: OPEN, fields: {
    deviceIdentifier: S, appLanguage: S, user_obj: P('_User'), signupCampaign: S, regularCampaign: S } },
  { className: 'Professional', classLevelPermissions: READ, fields: {
    name: S, image: F, description: S, price: N, rating: N, abilities: A, isActive: B, onlineState: S,
    notAvailable: B, availableForCall: B, hours: N, unavailableDescription: S, unavailableUntil: D, DIDNumber: S,
    proVoiceNote: S, proVideo: S, proVideoThumbnail: S, appLanguage: S } },
  { className: 'ServiceType', classLevelPermissions: READ, fields: {
    MType: S, enabled: B, isFullRow: B, orderId: N, tutorial_ar: S, tutorial_en: S, tutorial_tr: S } },
  { className: 'InfoRequest', classLevelPermissions: CREATE, fields: {
    ...personal, ...status, user_obj: P('_User'), professional_obj: P('Professional'),
    clarification_obj: P('Clarification'), professionalInfoRequest_obj: P('ProfessionalInfoRequest') } },
  { className: 'InfoReply', classLevelPermissions: READ, fields: {
    request_obj: P('InfoRequest'), professional_obj: P('Professional'), professionalInfoReply_obj: P('ProfessionalInfoReply'),
    voice: F, recordingTime: N, isArchived: B, isRated: B, hasComment: B } },
  { className: 'Clarification', classLevelPermissions: CREATE, fields: {
    ...status, user_obj: P('_User'), professional_obj: P('Professional'), fullName: S, appLanguage: S, requestVoice: F,
    requestText: S, requestType: S, deviceType: S, deviceIdentifier: S, request_obj: P('InfoRequest'),
    reply_obj: P('InfoReply'), clarificationReply_obj: P('ClarificationReply'),
    previousProfessionalRequest: P('Clarification'), professionalClarification_obj: P('ProfessionalClarification') } },
  { className: 'ClarificationReply', classLevelPermissions: READ, fields: {
    clarification_obj: P('Clarification'), user_obj: P('_User'), professional_obj: P('Professional'),
    infoReply_obj: P('InfoReply'), infoRequest_obj: P('InfoRequest'), voice: F, recordingTime: N, isArchived: B } },
  { className: 'ProfessionalInfoRequest', classLevelPermissions: READ, fields: {
    ...personal, ...status, user_obj: P('_User'), professional_obj: P('Professional'), request_obj: P('InfoRequest'),
    professionalClarification_obj: P('ProfessionalClarification'),
    previousProfessionalRequest: P('ProfessionalInfoRequest'), actualRate: N, proStatusAtTime: S, isPriority: B,
    isBlocking: B } },
  { className: 'ProfessionalInfoReply', classLevelPermissions: CREATE, fields: {
    user_obj: P('_User'), professional_obj: P('Professional'), professionalInfoRequest_obj: P('ProfessionalInfoRequest'),
    reply_obj: P('InfoReply'), voice: F, recordingTime: N, isArchived: B } },
  { className: 'ProfessionalClarification', classLevelPermissions: READ, fields: {
    ...status, user_obj: P('_User'), professional_obj: P('Professional'), clarification_obj: P('Clarification'),
    professionalInfoRequest_obj: P('ProfessionalInfoRequest'), professionalInfoReply_obj: P('ProfessionalInfoReply'),
    professionalClarificationReply_obj: P('ProfessionalClarificationReply'),
    previousProfessionalRequest: P('ProfessionalClarification'), fullName: S, requestType: S, requestText: S,
    requestVoice: F, proStatusAtTime: S, isPriority: B, isBlocking: B, actualRate: N } },
  { className: 'ProfessionalClarificationReply', classLevelPermissions: CREATE, fields: {
    user_obj: P('_User'), professional_obj: P('Professional'), professionalClarification_obj: P('ProfessionalClarification'),
    professionalInfoRequest_obj: P('ProfessionalInfoRequest'), professionalInfoReply_obj: P('ProfessionalInfoReply'),
    reply_obj: P('ClarificationReply'), voice: F, recordingTime: N, isArchived: B } },
  { className: 'UserNotification', classLevelPermissions: READ, fields: {
    notificationType: S, messageLevel: S, title: S, message: S, longDescription: S, appLanguage: S,
    canDelete: B, goToStore: B, isURL: B, hasCampaign: B, hasFeedback: B, hasDeduction: B, deduction: O,
    user_obj: P('_User'), professional_obj: P('Professional'), request_obj: P('InfoRequest'), reply_obj: P('InfoReply'),
    clarification_obj: P('Clarification'), clarificationReply_obj: P('ClarificationReply'),
    professionalInfoRequest_obj: P('ProfessionalInfoRequest'), professionalInfoReply_obj: P('ProfessionalInfoReply'),
    professionalClarification_obj: P('ProfessionalClarification'),
    professionalClarificationReply_obj: P('ProfessionalClarificationReply') } },
  { className: 'Rating', classLevelPermissions: CREATE, fields: {
    user_obj: P('_User'), professional_obj: P('Professional'), reply_obj: P('InfoReply'), rating: N, requestType: S } },
  { className: 'Comment', classLevelPermissions: CREATE, fields: {
    user_obj: P('_User'), professional_obj: P('Professional'), reply_obj: P('InfoReply'), message: S, fullName: S,
    appLanguage: S } },
  { className: 'FollowProfessional', classLevelPermissions: CREATE_DELETE, fields: {
    user_obj: P('_User'), professional_obj: P('Professional') } },
  { className: 'FollowProfessionalVoice', classLevelPermissions: CREATE_DELETE, fields: {
    user_obj: P('_User'), professional_obj: P('Professional') } },
  { className: 'ProfessionalGallery', classLevelPermissions: READ, fields: {
    professional_obj: P('Professional'), image: F, title: S, shortDescription: S, description: S } },
  { className: 'ProfessionalResponseTime', classLevelPermissions: MASTER, fields: {
    professional_obj: P('Professional'), requestType: S, responseTime: N } },
  { className: 'Balance', classLevelPermissions: READ, fields: { user_obj: P('_User'), amount: N } },
  { className: 'UserVoiceBalance', classLevelPermissions: READ, fields: {
    user_obj: P('_User'), professional_obj: P('Professional'), amount: N } },
  { className: 'ProfessionalBalance', classLevelPermissions: READ, fields: {
    professional_obj: P('Professional'), paid: N, remaining: N } },
  { className: 'StoreProductPromotion', classLevelPermissions: READ, fields: {
    productId: S, newItemValue: N, startDate: D, expiryDate: D } },
  { className: 'FreeStoreConfig', classLevelPermissions: READ, fields: {
    freeStore: B, facebookInvite: B, facebookShare: B, twitterShare: B, facebookVideoShare: B, twitterVideoShare: B,
    watchVideo: B, offerWall: B } },
  { className: 'StripeAccess', classLevelPermissions: READ, fields: { user_obj: P('_User') } },
  { className: 'StripeCustomer', classLevelPermissions: MASTER, fields: { user_obj: P('_User') } },
  { className: 'SubscriptionStoreProduct', classLevelPermissions: READ, fields: {
    user_obj: P('_User'), productId: S, transactionId: S, appLanguage: S, deviceIdentifier: S, salePrice: N,
    bundleName: S, initialPurchaseDate: D, expiryDate: D } },
  { className: 'Stripe3DSecureStatus', classLevelPermissions: WRITE_ONLY, fields: {
    status: S, user_obj: P('_User'), appLanguage: S, deviceIdentifier: S, deviceType: S } },
  { className: 'UserToPhoneGuid', classLevelPermissions: WRITE_ONLY, fields: { user_obj: S } },
  ...['FacebookShare', 'FacebookVideoShare', 'TwitterShare', 'TwitterVideoShare'].map(className => ({
    className, classLevelPermissions: WRITE_ONLY, fields: { user_obj: P('_User'), appLanguage: S, deviceIdentifier: S }
  })),
  { className: 'FacebookInvite', classLevelPermissions: WRITE_ONLY, fields: {
    user_obj: P('_User'), appLanguage: S, deviceIdentifier: S, friendsIDs: A, friendsNumber: N, invitationId: S } },
  { className: 'PollResponse', classLevelPermissions: CREATE, fields: { user_obj: P('_User'), URL: S } },
  { className: 'ApplicationLog', classLevelPermissions: WRITE_ONLY, fields: {
    tag: S, log: S, logOrder: N, deviceIdentifier: S, user_obj: P('_User') } },
  // server-side records
  { className: 'Campaign', classLevelPermissions: MASTER, fields: {
    campaignId: S, campaignType: S, promoValue: N, startDate: D, expiryDate: D, active: B } },
  { className: 'CampaignRegistration', classLevelPermissions: MASTER, fields: {
    campaignId: S, campaignType: S, user_obj: P('_User'), installationId: S, deviceIdentifier: S, channel: S,
    branchData: S } },
  { className: 'PurchaseTransaction', classLevelPermissions: MASTER, fields: {
    user_obj: P('_User'), kind: S, productId: S, token: S, orderId: S, transactionId: S, amount: N,
    professional_obj: P('Professional'), packageName: S, deviceIdentifier: S, appLanguage: S } },
  { className: 'PushLog', classLevelPermissions: MASTER, fields: { channels: A, userIds: A, data: O } },
  // the payment switch for tests: a row here makes that user's receipts or charges count as paid
  { className: 'BillingTestGrant', classLevelPermissions: MASTER, fields: { userId: S, service: S } }
];

// classes whose rows clients create: after the migration (which shuts addField everywhere) the
// server opens addField again on these, so fields the schema does not list can still be written
const clientWritten = definitions.filter(d => d.classLevelPermissions.addField !== NONE);

module.exports = { definitions, clientWritten };
