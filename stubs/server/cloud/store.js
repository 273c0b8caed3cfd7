// The store: credit packages (Google Play or card), the VIP subscription and the voice-call
// packages of a professional. Payment is not rebuilt: a Google Play receipt is never valid and a
// card charge is never made, unless a test has granted the user payment (BillingTestGrant,
// master key only); then the purchase is credited as if paid. StripeAccess rows (card payment in
// the coins store offered to that user) are made with the master key; the user's Stripe customer
// (StripeCustomer, server only) exists once a card charge has gone through.
const { M, readConfig, resultError, requireUser, readers, load, update, addBalance, isPaid } = require('./common');

const products = readConfig('store-products.json');
const voicePackages = readConfig('voice-packages.json');
const round2 = n => Math.round(n * 100) / 100;
const product = (id, type) => products.find(p => p.productId === id && p.type === type);
const newTransactionId = () => `txn_${Date.now()}_${Math.random().toString(36).slice(2, 10)}`;

async function recordTransaction(user, fields) {
  const row = new Parse.Object('PurchaseTransaction', Object.assign({ user_obj: user }, fields));
  row.setACL(new Parse.ACL());
  return row.save(null, M);
}

const hasCustomer = async user => !!(await new Parse.Query('StripeCustomer').equalTo('user_obj', user).first(M));

async function addCustomer(user) {
  if (await hasCustomer(user)) return;
  const row = new Parse.Object('StripeCustomer', { user_obj: user });
  row.setACL(new Parse.ACL());
  await row.save(null, M);
}

// a Google Play purchase token already registered
const tokenUsed = token => new Parse.Query('PurchaseTransaction').equalTo('token', token).first(M);

// the card path shared by the credit store and the voice packages: the customer must exist or a
// token be given; then the charge, which fails unless the user is granted payment
async function charge(user, token) {
  if (!token && !(await hasCustomer(user))) return resultError(404, 'Customer not found');
  if (!(await isPaid(user, 'stripe'))) return resultError(502, 'Could not create charge');
  await addCustomer(user);
  return null;
}

Parse.Cloud.define('hasStripeCustomer', async req => hasCustomer(requireUser(req)));

// {packageName, productId, token, deviceIdentifier, orderId?, appLanguage}: a Google Play credit purchase
Parse.Cloud.define('rechargeForAndroid', async req => {
  const user = requireUser(req);
  const p = req.params;
  const item = product(p.productId, 'inapp');
  if (!item || !p.token) return resultError(406, 'Invalid receipt');
  if (await tokenUsed(p.token)) return resultError(409, 'Transaction id already exists');
  if (!(await isPaid(user, 'googleplay'))) return resultError(406, 'Invalid receipt');
  const transactionId = p.orderId || newTransactionId();
  await recordTransaction(user, {
    kind: 'googleplay', productId: item.productId, token: p.token, orderId: p.orderId || '', transactionId,
    amount: item.amount, packageName: p.packageName, deviceIdentifier: p.deviceIdentifier, appLanguage: p.appLanguage
  });
  await addBalance(user, item.amount);
  return { hasError: false, amount: Math.round(item.amount), transactionId };
});

// {packageName, subscriptionId, token, deviceIdentifier, orderId?, appLanguage}: the VIP subscription
Parse.Cloud.define('registerSubscriptionForAndroid', async req => {
  const user = requireUser(req);
  const p = req.params;
  const item = product(p.subscriptionId, 'subscription');
  if (!item || !p.token) return resultError(406, 'Invalid receipt');
  if (await tokenUsed(p.token)) return resultError(409, 'Transaction id already exists');
  if (!(await isPaid(user, 'googleplay'))) return resultError(406, 'Invalid receipt');
  const transactionId = p.orderId || newTransactionId();
  await recordTransaction(user, {
    kind: 'subscription', productId: item.productId, token: p.token, orderId: p.orderId || '', transactionId,
    amount: item.price, packageName: p.packageName, deviceIdentifier: p.deviceIdentifier, appLanguage: p.appLanguage
  });
  const now = new Date();
  const subscription = new Parse.Object('SubscriptionStoreProduct', {
    user_obj: user, productId: item.productId, transactionId, appLanguage: p.appLanguage || '',
    deviceIdentifier: p.deviceIdentifier || '', salePrice: item.price, bundleName: p.packageName || '',
    initialPurchaseDate: now, expiryDate: new Date(now.getTime() + item.days * 24 * 3600 * 1000)
  });
  subscription.setACL(readers(user));
  await subscription.save(null, M);
  // the flag the app reads (MyUtility.checkIfUserSubscribed)
  await update(user, { isVIP: true });
  return { hasError: false };
});

// {packageName, deviceIdentifier, appLanguage, platform, productId, token?}: credit bought by card
Parse.Cloud.define('fillRegularBalance', async req => {
  const user = requireUser(req);
  const p = req.params;
  const item = product(p.productId, 'inapp');
  if (!item) return resultError(500, 'Product not found');
  const refused = await charge(user, p.token);
  if (refused) return refused;
  const transactionId = newTransactionId();
  await recordTransaction(user, {
    kind: 'stripe', productId: item.productId, transactionId, amount: item.amount, packageName: p.packageName,
    deviceIdentifier: p.deviceIdentifier, appLanguage: p.appLanguage
  });
  await addBalance(user, item.amount);
  return { hasError: false, transactionId, amount: item.amount };
});

async function voiceProfessional(id) {
  const prof = id && (await new Parse.Query('Professional').get(id, M).catch(() => undefined));
  const rate = prof && Number(prof.get('RequestType12'));
  return prof && prof.get('isActive') && (prof.get('abilities') || []).includes('RequestType12') && rate > 0 ? prof : null;
}

// {professionalId}: [{professional, voicePackages: [...]}]; minutes = price / the professional's
// price per minute (RequestType12), promotionValue = the minutes with the promotion
Parse.Cloud.define('getVoicePackages', async req => {
  const user = await load(requireUser(req));
  const prof = await voiceProfessional(req.params.professionalId);
  if (!prof) throw new Parse.Error(Parse.Error.SCRIPT_FAILED, '405');
  const rate = Number(prof.get('RequestType12'));
  const lang = user.get('appLanguage') || prof.get('appLanguage') || 'ar';
  return [{
    professional: prof,
    voicePackages: voicePackages.map(v => {
      const minutes = round2(v.price / rate);
      return {
        productId: v.productId, description: v.description[lang] || v.description.en,
        promotionDescription: v.promotionDescription[lang] || v.promotionDescription.en, minutes,
        promotionValue: round2(minutes * (1 + v.promotionPercent / 100)), price: v.price, hasPromo: v.promotionPercent > 0
      };
    })
  }];
});

// {packageName, deviceIdentifier, appLanguage, platform, productId, professionalId, token?}
Parse.Cloud.define('rechargeVoiceBalance', async req => {
  const user = requireUser(req);
  const p = req.params;
  const prof = await voiceProfessional(p.professionalId);
  if (!prof) return resultError(405, 'Professional not found');
  const item = voicePackages.find(v => v.productId === p.productId);
  if (!item) return resultError(403, 'Voice package not found');
  const refused = await charge(user, p.token);
  if (refused) return refused;
  const transactionId = newTransactionId();
  await recordTransaction(user, {
    kind: 'voice', productId: item.productId, transactionId, amount: item.price, professional_obj: prof,
    packageName: p.packageName, deviceIdentifier: p.deviceIdentifier, appLanguage: p.appLanguage
  });
  let balance = await new Parse.Query('UserVoiceBalance').equalTo('user_obj', user).equalTo('professional_obj', prof).first(M);
  if (!balance) {
    balance = new Parse.Object('UserVoiceBalance', { user_obj: user, professional_obj: prof, amount: 0 });
    balance.setACL(readers(user));
  }
  balance.increment('amount', round2(item.price * (1 + item.promotionPercent / 100)));
  await balance.save(null, M);
  return { hasError: false, transactionId };
});
