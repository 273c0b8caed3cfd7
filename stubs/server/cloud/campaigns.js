// Campaign links (Branch): a SIGNUP campaign brings a new account, a REGULAR one gives a bonus to
// an account. Campaign rows are created with the master key; each use is kept in
// CampaignRegistration. Errors: 141 with 100 (taken by this user), 101 (taken on this device),
// 102 (not for this user), 304 (not found or ended), 305 (data error).
const { M, fail, requireUser, load, addBalance } = require('./common');

async function campaignOf(params) {
  if (!params.campaignId || !params.campaignType) throw fail(305);
  const now = new Date();
  const campaign = await new Parse.Query('Campaign').equalTo('campaignId', params.campaignId).first(M);
  if (!campaign || campaign.get('active') === false || (campaign.get('startDate') && campaign.get('startDate') > now) ||
    (campaign.get('expiryDate') && campaign.get('expiryDate') < now)) throw fail(304);
  if (campaign.get('campaignType') !== params.campaignType) throw fail(102);
  return campaign;
}

const registrations = campaign => new Parse.Query('CampaignRegistration').equalTo('campaignId', campaign.get('campaignId'));

// the checks before a user takes a campaign's bonus
async function checkForUser(user, campaign, deviceIdentifier) {
  if (await registrations(campaign).equalTo('user_obj', user).first(M)) throw fail(100);
  if (deviceIdentifier && (await registrations(campaign).equalTo('deviceIdentifier', deviceIdentifier)
    .notEqualTo('user_obj', user).first(M))) throw fail(101);
}

async function register(campaign, params, user) {
  const row = new Parse.Object('CampaignRegistration', {
    campaignId: campaign.get('campaignId'), campaignType: campaign.get('campaignType'),
    installationId: params.installationId || '', deviceIdentifier: params.deviceIdentifier || '',
    channel: params.channel || '', branchData: params.branchData || ''
  });
  if (user) row.set('user_obj', user);
  row.setACL(new Parse.ACL());
  await row.save(null, M);
  if (user && campaign.get('promoValue')) await addBalance(user, campaign.get('promoValue'));
}

// the campaign that brought this installation
Parse.Cloud.define('registerSignupCampaignForInstallation', async req => {
  const campaign = await campaignOf(req.params);
  const installation = await new Parse.Query(Parse.Installation).equalTo('installationId', req.params.installationId).first(M);
  if (!installation) throw fail(305);
  installation.set(campaign.get('campaignType') === 'SIGNUP' ? 'signupCampaign' : 'regularCampaign', campaign.get('campaignId'));
  await installation.save(null, M);
  await register(campaign, req.params, null);
  return 'OK';
});

// the campaign that brought this account; a SIGNUP campaign's bonus is credited here, a REGULAR
// one's by registerCampaignForUser, which the app calls next
Parse.Cloud.define('registerSignupCampaignForUser', async req => {
  const user = await load(requireUser(req));
  const campaign = await campaignOf(req.params);
  if (user.get('signupCampaign')) throw fail(100);
  user.set('signupCampaign', campaign.get('campaignId'));
  if (campaign.get('campaignType') === 'SIGNUP') {
    await checkForUser(user, campaign, req.params.deviceIdentifier);
    await register(campaign, req.params, user);
  }
  await user.save(null, M);
  return 'OK';
});

Parse.Cloud.define('checkRegisterCampaignForUser', async req => {
  const user = requireUser(req);
  const campaign = await campaignOf(req.params);
  await checkForUser(user, campaign, req.params.deviceIdentifier);
  return 'OK';
});

Parse.Cloud.define('registerCampaignForUser', async req => {
  const user = await load(requireUser(req));
  const campaign = await campaignOf(req.params);
  if (campaign.get('campaignType') !== 'REGULAR') throw fail(102);
  await checkForUser(user, campaign, req.params.deviceIdentifier);
  await register(campaign, req.params, user);
  user.set('regularCampaign', campaign.get('campaignId'));
  await user.save(null, M);
  return 'OK';
});
