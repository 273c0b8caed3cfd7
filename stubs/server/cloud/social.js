// Rows users create around answers and professionals (ratings, comments, follows), the free-store
// shares that earn a bonus, polls and logs, and the user's own notifications.
const { M, fail, text, requireUser, readers, load, addBalance, notify, config } = require('./common');

const notFound = () => new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'Object not found.');

// the answer (InfoReply) a rating or comment is about, which must answer the caller's own request
async function ownReply(req) {
  const user = requireUser(req);
  const reply = await load(req.object.get('reply_obj')).catch(() => undefined);
  const request = reply && (await load(reply.get('request_obj')));
  if (!request || request.get('user_obj').id !== user.id) throw notFound();
  return { user, reply, request };
}

const average = rows => rows.reduce((sum, r) => sum + r.get('rating'), 0) / rows.length;

Parse.Cloud.beforeSave('Rating', async req => {
  if (req.original) return;
  const { user, reply, request } = await ownReply(req);
  const rating = req.object.get('rating');
  if (!Number.isInteger(rating) || rating < 1 || rating > 5) {
    throw new Parse.Error(Parse.Error.SCRIPT_FAILED, 'rating must be 1 to 5');
  }
  if (await new Parse.Query('Rating').equalTo('reply_obj', reply).first(M)) throw fail(151);
  req.object.set({ user_obj: user, professional_obj: reply.get('professional_obj'), requestType: request.get('requestType') });
  req.object.setACL(readers(user));
});

Parse.Cloud.afterSave('Rating', async req => {
  if (req.original) return;
  const rating = req.object;
  const reply = await load(rating.get('reply_obj'));
  reply.set('isRated', true);
  await reply.save(null, M);
  const prof = await load(rating.get('professional_obj'));
  const type = rating.get('requestType');
  const all = await new Parse.Query('Rating').equalTo('professional_obj', prof).limit(10000).find(M);
  prof.set('rating', average(all));
  prof.set(`rating_${type}`, average(all.filter(r => r.get('requestType') === type)));
  await prof.save(null, M);
  const request = await load(reply.get('request_obj'));
  const mirror = await load(request.get('professionalInfoRequest_obj'));
  if (mirror) {
    mirror.set('actualRate', rating.get('rating'));
    await mirror.save(null, M);
  }
});

Parse.Cloud.beforeSave('Comment', async req => {
  if (req.original) return;
  const { user, reply } = await ownReply(req);
  if (await new Parse.Query('Comment').equalTo('reply_obj', reply).first(M)) throw fail(151);
  const account = await load(user);
  req.object.set({ user_obj: user, fullName: account.get('fullname') || '', professional_obj: reply.get('professional_obj') });
  const acl = new Parse.ACL();
  acl.setPublicReadAccess(true);
  req.object.setACL(acl);
});

Parse.Cloud.afterSave('Comment', async req => {
  if (req.original) return;
  const reply = await load(req.object.get('reply_obj'));
  reply.set('hasComment', true);
  await reply.save(null, M);
});

for (const className of ['FollowProfessional', 'FollowProfessionalVoice']) {
  Parse.Cloud.beforeSave(className, async req => {
    if (req.original) return;
    const user = requireUser(req);
    const prof = await load(req.object.get('professional_obj')).catch(() => undefined);
    if (!prof) throw notFound();
    const existing = await new Parse.Query(className).equalTo('user_obj', user).equalTo('professional_obj', prof).first(M);
    if (existing) throw fail(102);
    req.object.set('user_obj', user);
    const acl = readers(user);
    acl.setWriteAccess(user.id, true);
    req.object.setACL(acl);
  });
}

// free-store shares: a bonus each, once per <name>DaysOffset days (DefaultConfig in Parse Config)
const SHARES = {
  FacebookShare: 'facebookShare', FacebookVideoShare: 'facebookVideoShare', TwitterShare: 'twitterShare',
  TwitterVideoShare: 'twitterVideoShare', FacebookInvite: 'facebookInvite'
};
for (const className of Object.keys(SHARES)) {
  const key = SHARES[className];
  Parse.Cloud.beforeSave(className, async req => {
    if (req.original) return;
    const user = requireUser(req);
    const days = Number((await config()).get(`${key}DaysOffset`)) || 0;
    const recent = await new Parse.Query(className).equalTo('user_obj', user)
      .greaterThanOrEqualTo('createdAt', new Date(Date.now() - days * 24 * 3600 * 1000)).first(M);
    if (recent) throw fail(151);
    req.object.set('user_obj', user);
    req.object.setACL(readers(user));
  });
  Parse.Cloud.afterSave(className, async req => {
    if (req.original) return;
    const bonus = Number((await config()).get(`${key}Bonus`)) || 0;
    await addBalance(req.object.get('user_obj'), bonus);
  });
}

Parse.Cloud.beforeSave('PollResponse', async req => {
  if (req.original) return;
  const user = requireUser(req);
  const answered = await new Parse.Query('PollResponse').equalTo('user_obj', user)
    .equalTo('URL', req.object.get('URL')).first(M);
  if (answered) throw fail(151);
  req.object.set('user_obj', user);
  req.object.setACL(readers(user));
});

// the user's objectId as a string; the new row's objectId becomes the SIP caller id
Parse.Cloud.beforeSave('UserToPhoneGuid', async req => {
  if (req.original) return;
  const user = requireUser(req);
  req.object.set('user_obj', user.id);
  req.object.setACL(readers(user));
});

for (const className of ['Stripe3DSecureStatus', 'ApplicationLog']) {
  Parse.Cloud.beforeSave(className, async req => {
    if (req.original) return;
    if (req.user) req.object.set('user_obj', req.user);
    req.object.setACL(new Parse.ACL());
  });
}

// deletes one of the caller's own notifications (one whose ACL names the caller)
Parse.Cloud.define('deleteNotification', async req => {
  const user = requireUser(req);
  const row = await new Parse.Query('UserNotification').get(req.params.notificationId, M).catch(() => undefined);
  if (!row || !row.getACL() || !row.getACL().getReadAccess(user.id)) throw notFound();
  await row.destroy(M);
  return 'OK';
});

// a new Facebook user gets the introduction video in the dashboard, once
Parse.Cloud.define('addFbUserVideoTutorial', async req => {
  const user = await load(requireUser(req));
  const url = (await config()).get('tutorialUrl');
  const lang = user.get('appLanguage');
  const existing = await new Parse.Query('UserNotification').equalTo('user_obj', user)
    .equalTo('notificationType', 'GeneralMessage').equalTo('longDescription', url).first(M);
  if (!existing) {
    await notify({
      notificationType: 'GeneralMessage', title: text('videoTutorialTitle', lang), message: text('videoTutorial', lang),
      longDescription: url, isURL: true, canDelete: true, appLanguage: lang, user_obj: user
    }, user);
  }
  return 'OK';
});
