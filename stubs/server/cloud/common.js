// Helpers shared by the cloud code files.
const fs = require('fs');
const path = require('path');

const M = { useMasterKey: true };
const readConfig = name => JSON.parse(fs.readFileSync(path.join(__dirname, '..', 'config', name), 'utf8'));
const settings = readConfig('server-settings.json');
const messages = readConfig('messages.json');

// The client decodes errors as code 141 with one of raw/Errors.java's numbers as the message.
const fail = code => new Parse.Error(Parse.Error.SCRIPT_FAILED, String(code));
// Purchase functions answer with a result map instead.
const resultError = (errorCode, error, extra) => Object.assign({ hasError: true, errorCode, error }, extra);

const text = (key, lang, vars) => {
  const entry = messages[key] || {};
  let value = entry[lang] || entry.en || key;
  for (const name of Object.keys(vars || {})) value = value.split(`{${name}}`).join(vars[name] || '');
  return value;
};

const requireUser = req => {
  if (!req.user) throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'Invalid session token');
  return req.user;
};

// an ACL that lets only the given users (objects or ids) read
const readers = (...users) => {
  const acl = new Parse.ACL();
  for (const u of users) if (u) acl.setReadAccess(typeof u === 'string' ? u : u.id, true);
  return acl;
};

// loads the row a pointer names, as a new object (a fetch would fill the pointer in place, and a
// trigger's object would then carry whole rows into the client's answer)
const load = ptr => (ptr ? new Parse.Query(ptr.className).get(ptr.id, M) : Promise.resolve(undefined));
// saves fields on a row through a new object of the same id, for the same reason
const update = (obj, fields) => {
  const row = new Parse.Object(obj.className);
  row.id = obj.id;
  return row.save(fields, M);
};

// the user account of a professional (_User.professional_obj)
const professionalUser = prof =>
  new Parse.Query(Parse.User).equalTo('professional_obj', prof).first(M);

// the professional that the calling user is, or error 405
async function callerProfessional(req) {
  const user = await load(requireUser(req));
  if (!user.get('professional_obj')) throw fail(405);
  return load(user.get('professional_obj'));
}

async function balanceRow(user) {
  const row = await new Parse.Query('Balance').equalTo('user_obj', user).first(M);
  if (row) return row;
  const created = new Parse.Object('Balance', { user_obj: user, amount: settings.initialBalance });
  created.setACL(readers(user));
  return created.save(null, M);
}

async function addBalance(user, delta) {
  const row = await balanceRow(user);
  row.increment('amount', delta);
  return row.save(null, M);
}

async function professionalBalanceRow(prof, owner) {
  const row = await new Parse.Query('ProfessionalBalance').equalTo('professional_obj', prof).first(M);
  if (row) return row;
  const created = new Parse.Object('ProfessionalBalance', { professional_obj: prof, paid: 0, remaining: 0 });
  created.setACL(readers(owner || (await professionalUser(prof))));
  return created.save(null, M);
}

// the charge for a service: the professional's price for it, or its dynamic price when higher
const priceOf = (prof, type) => Math.max(Number(prof.get(type)) || 0, Number(prof.get(`${type}_dynamic`)) || 0);

const statusOf = prof => (prof.get('notAvailable') ? 'UNAVAILABLE' : prof.get('onlineState') || 'ONLINE');

async function isVip(user) {
  const sub = await new Parse.Query('SubscriptionStoreProduct').equalTo('user_obj', user)
    .greaterThan('expiryDate', new Date()).first(M);
  return !!sub;
}

async function notify(fields, owner) {
  const row = new Parse.Object('UserNotification', Object.assign({ messageLevel: 'NEUTRAL', canDelete: false }, fields));
  row.setACL(readers(owner));
  return row.save(null, M);
}

// remove notifications matching all the given key/value pairs (the ones a newer row replaces)
async function dropNotifications(match) {
  const q = new Parse.Query('UserNotification');
  for (const key of Object.keys(match)) {
    if (match[key] === null) q.doesNotExist(key);
    else q.equalTo(key, match[key]);
  }
  const rows = await q.find(M);
  await Parse.Object.destroyAll(rows, M);
}

// No push service runs here: a push the server would send is recorded in PushLog and logged.
async function recordPush({ channels, users }, data) {
  const row = new Parse.Object('PushLog', {
    channels: channels || [],
    userIds: (users || []).filter(Boolean).map(u => (typeof u === 'string' ? u : u.id)),
    data
  });
  row.setACL(new Parse.ACL());
  await row.save(null, M);
  console.log(`push recorded: ${JSON.stringify(row.toJSON())}`);
  return row;
}

// the payment switch for tests: only the master key writes BillingTestGrant rows
async function isPaid(user, service) {
  const grant = await new Parse.Query('BillingTestGrant').containedIn('userId', [user.id, '*'])
    .equalTo('service', service).first(M);
  return !!grant;
}

const config = () => Parse.Config.get(M);

module.exports = {
  M, settings, readConfig, fail, resultError, text, requireUser, readers, load, update, professionalUser,
  callerProfessional, balanceRow, addBalance, professionalBalanceRow, priceOf, statusOf, isVip, notify,
  dropNotifications, recordPush, isPaid, config
};
