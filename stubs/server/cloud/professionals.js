// Professionals: the statistics the selection lists read, and the professional's own status calls.
const { M, fail, text, callerProfessional, recordPush } = require('./common');

// mean answer time in seconds over the professional's answered requests (0 before the first)
async function averageResponseTime(prof) {
  const rows = await new Parse.Query('ProfessionalResponseTime').equalTo('professional_obj', prof).limit(10000).find(M);
  return rows.length ? rows.reduce((sum, r) => sum + r.get('responseTime'), 0) / rows.length : 0;
}

// requests and clarifications waiting for the professional's answer
async function queueOf(prof) {
  const pending = className => new Parse.Query(className).equalTo('professional_obj', prof)
    .equalTo('requestStatus', 'PENDING').count(M);
  return (await pending('ProfessionalInfoRequest')) + (await pending('ProfessionalClarification'));
}

// {abilities, appLanguage}: the active professionals offering that service, best rated first;
// {professionalId, appLanguage}: that one professional
Parse.Cloud.define('getProfessionalStats', async req => {
  const { abilities, professionalId, appLanguage } = req.params;
  const query = new Parse.Query('Professional');
  if (professionalId) {
    query.equalTo('objectId', professionalId);
  } else {
    query.equalTo('isActive', true);
    query.containsAll('abilities', [abilities]);
  }
  if (appLanguage) query.equalTo('appLanguage', appLanguage);
  query.descending('rating');
  query.limit(1000);
  const profs = await query.find(M);
  return Promise.all(profs.map(async prof => ({
    Professional: prof, AverageResponseTime: await averageResponseTime(prof), Queue: await queueOf(prof)
  })));
});

async function notifyFollowers(prof, className, key) {
  const follows = await new Parse.Query(className).equalTo('professional_obj', prof).limit(10000).find(M);
  if (!follows.length) return;
  const name = prof.get('name');
  await recordPush({ users: follows.map(f => f.get('user_obj').id) },
    { alert: text(key, prof.get('appLanguage'), { name }), title: name });
}

// {notAvailable, description ("N - Days"/"N - Hours"/""), hours}
Parse.Cloud.define('setProfessionalAvailable', async req => {
  const prof = await callerProfessional(req);
  const wasNotAvailable = !!prof.get('notAvailable');
  const notAvailable = !!req.params.notAvailable;
  prof.set('notAvailable', notAvailable);
  if (notAvailable) {
    const hours = Number(req.params.hours) || 0;
    prof.set({ hours, unavailableDescription: req.params.description || '', unavailableUntil: new Date(Date.now() + hours * 3600 * 1000) });
  } else {
    prof.unset('hours');
    prof.unset('unavailableDescription');
    prof.unset('unavailableUntil');
  }
  await prof.save(null, M);
  if (wasNotAvailable && !notAvailable) await notifyFollowers(prof, 'FollowProfessional', 'professionalAvailable');
  return 'OK';
});

// {"Available": bool} sets availableForCall, the field the voice-call lists read
Parse.Cloud.define('setProfessionalAvailableForCall', async req => {
  const prof = await callerProfessional(req);
  const was = !!prof.get('availableForCall');
  const available = !!req.params.Available;
  prof.set('availableForCall', available);
  await prof.save(null, M);
  if (!was && available) await notifyFollowers(prof, 'FollowProfessionalVoice', 'professionalAvailableForCall');
  return 'OK';
});

Parse.Cloud.define('setProfessionalOnline', async req => {
  const state = req.params.onlineState;
  if (!['ONLINE', 'OFFLINE', 'UNAVAILABLE', 'BUSY'].includes(state)) throw fail('onlineState');
  const prof = await callerProfessional(req);
  prof.set('onlineState', state);
  await prof.save(null, M);
  return 'OK';
});
