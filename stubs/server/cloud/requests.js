// A user's request (InfoRequest) and clarification (Clarification), their professional-side
// copies, the professional's answers, and the notifications both sides read.
// Status: TEMPORARY while the server works on a new row, then PENDING; CLOSED once answered;
// REJECTED when the master key rejects it (the charge is refunded).
const {
  M, settings, fail, text, requireUser, readers, load, update, professionalUser, balanceRow, addBalance,
  professionalBalanceRow, priceOf, statusOf, isVip, notify, dropNotifications, recordPush
} = require('./common');

const PERSONAL = ['fullName', 'dateOfBirthString', 'timeOfBirth', 'gender', 'motherName', 'placeOfBirth',
  'maritalStatus', 'personHeight', 'personWeight', 'horoscope', 'hasHealthProblems', 'healthProblems',
  'partnerFullName', 'partnerMotherName', 'partnerDateOfBirthString', 'partnerHoroscope', 'requestPic1',
  'requestPic2', 'requestPic3', 'requestPic4', 'requestVoice', 'requestText', 'requestType', 'extraQuestions',
  'appLanguage'];

const copy = (from, keys) => keys.reduce((out, k) => (from.has(k) ? Object.assign(out, { [k]: from.get(k) }) : out), {});
const becameRejected = req =>
  req.original && req.object.get('requestStatus') === 'REJECTED' && req.original.get('requestStatus') !== 'REJECTED';

async function checkBalance(user, cost) {
  const balance = await balanceRow(user);
  if ((Number(balance.get('amount')) || 0) < cost) throw fail(304);
}

async function recordResponse(prof, type, since, amount) {
  const time = new Parse.Object('ProfessionalResponseTime', {
    professional_obj: prof, requestType: type, responseTime: Math.round((Date.now() - since.getTime()) / 1000)
  });
  time.setACL(new Parse.ACL());
  await time.save(null, M);
  const wallet = await professionalBalanceRow(prof);
  wallet.increment('remaining', (amount || 0) * settings.professionalShare);
  await wallet.save(null, M);
}

// ---- requests ----

Parse.Cloud.beforeSave('InfoRequest', async req => {
  if (req.original) return;
  const request = req.object;
  const user = requireUser(req);
  const prof = await load(request.get('professional_obj')).catch(() => undefined);
  if (!prof || !prof.get('isActive')) throw fail(405);
  const cost = priceOf(prof, request.get('requestType'));
  await checkBalance(user, cost);
  request.set({ user_obj: user, requestStatus: 'TEMPORARY', amount: cost, isArchived: false });
  request.setACL(readers(user));
});

Parse.Cloud.afterSave('InfoRequest', async req => {
  const request = req.object;
  if (becameRejected(req)) return rejectRequest(request);
  if (req.original) return;
  const user = await load(request.get('user_obj'));
  const prof = await load(request.get('professional_obj'));
  const proUser = await professionalUser(prof);
  const lang = request.get('appLanguage');
  const proLang = prof.get('appLanguage') || lang;
  await addBalance(user, -request.get('amount'));

  // a new request right after a rejected one of the same user to the same professional refers to it
  const last = await new Parse.Query('ProfessionalInfoRequest').equalTo('user_obj', user)
    .equalTo('professional_obj', prof).descending('createdAt').first(M);
  const previous = last && last.get('requestStatus') === 'REJECTED' ? last : undefined;
  const mirror = new Parse.Object('ProfessionalInfoRequest', Object.assign(copy(request, PERSONAL), {
    user_obj: user, professional_obj: prof, request_obj: request, requestStatus: 'PENDING', isArchived: false,
    amount: request.get('amount'), isPriority: await isVip(user), isBlocking: false, proStatusAtTime: statusOf(prof)
  }));
  if (previous) mirror.set('previousProfessionalRequest', previous);
  mirror.setACL(readers(proUser));
  await mirror.save(null, M);

  const name = request.get('fullName') || user.get('fullname');
  await notify({
    notificationType: 'RequestMessage', title: prof.get('name'), message: text('requestSent', lang, { name: prof.get('name') }),
    appLanguage: lang, user_obj: user, professional_obj: prof, request_obj: request
  }, user);
  await notify({
    notificationType: 'RequestMessage', title: name, message: text('newRequest', proLang, { name }),
    appLanguage: proLang, user_obj: user, professional_obj: prof, professionalInfoRequest_obj: mirror
  }, proUser);
  await update(request, { requestStatus: 'PENDING', professionalInfoRequest_obj: mirror });
  await recordPush({ users: [proUser] }, { alert: text('newRequest', proLang, { name }), title: prof.get('name') });
});

// a reply the server saves itself (a rejection's, see rejectRequest) passes without these triggers
Parse.Cloud.beforeSave('ProfessionalInfoReply', async req => {
  if (req.original || req.master) return;
  const reply = req.object;
  const user = await load(requireUser(req));
  const mirror = await load(reply.get('professionalInfoRequest_obj')).catch(() => undefined);
  if (!mirror || !user.get('professional_obj') || user.get('professional_obj').id !== mirror.get('professional_obj').id) {
    throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'Object not found.');
  }
  const answered = await new Parse.Query('ProfessionalInfoReply').equalTo('professionalInfoRequest_obj', mirror).first(M);
  if (mirror.get('requestStatus') !== 'PENDING' || answered) throw fail(305);
  reply.set({ user_obj: mirror.get('user_obj'), professional_obj: mirror.get('professional_obj'), isArchived: false });
  reply.setACL(readers(user));
});

Parse.Cloud.afterSave('ProfessionalInfoReply', async req => {
  if (req.original || req.master) return;
  const reply = req.object;
  const mirror = await load(reply.get('professionalInfoRequest_obj'));
  const request = await load(mirror.get('request_obj'));
  const user = await load(request.get('user_obj'));
  const prof = await load(request.get('professional_obj'));
  const proUser = await professionalUser(prof);
  const lang = request.get('appLanguage');
  const proLang = prof.get('appLanguage') || lang;
  const name = request.get('fullName') || user.get('fullname');

  const answer = new Parse.Object('InfoReply', {
    request_obj: request, professional_obj: prof, professionalInfoReply_obj: reply, voice: reply.get('voice'),
    recordingTime: reply.get('recordingTime'), isArchived: false, isRated: false, hasComment: false
  });
  answer.setACL(readers(user));
  await answer.save(null, M);
  await update(reply, { reply_obj: answer });
  mirror.set('requestStatus', 'CLOSED');
  await mirror.save(null, M);
  request.set('requestStatus', 'CLOSED');
  await request.save(null, M);
  await recordResponse(prof, request.get('requestType'), request.createdAt, request.get('amount'));

  await dropNotifications({ notificationType: 'RequestMessage', request_obj: request, clarification_obj: null });
  await notify({
    notificationType: 'ReplyMessage', messageLevel: 'GREEN', title: prof.get('name'),
    message: text('replyReady', lang, { name: prof.get('name') }), appLanguage: lang, user_obj: user,
    professional_obj: prof, request_obj: request, reply_obj: answer
  }, user);
  await dropNotifications({ notificationType: 'RequestMessage', professionalInfoRequest_obj: mirror });
  await notify({
    notificationType: 'ReplyMessage', messageLevel: 'GREEN', title: name, message: text('replySent', proLang, { name }),
    appLanguage: proLang, user_obj: user, professional_obj: prof, professionalInfoRequest_obj: mirror,
    professionalInfoReply_obj: reply
  }, proUser);
  await recordPush({ channels: [`request_${request.id}`] }, { alert: text('replyReady', lang, { name: prof.get('name') }), title: prof.get('name') });
});

async function rejectRequest(request) {
  const user = await load(request.get('user_obj'));
  const prof = await load(request.get('professional_obj'));
  const proUser = await professionalUser(prof);
  const mirror = await load(request.get('professionalInfoRequest_obj'));
  const lang = request.get('appLanguage');
  const proLang = prof.get('appLanguage') || lang;
  const name = request.get('fullName') || user.get('fullname');
  await addBalance(user, request.get('amount') || 0);
  await dropNotifications({ notificationType: 'RequestMessage', request_obj: request, clarification_obj: null });
  await notify({
    notificationType: 'ReplyMessage', messageLevel: 'RED', title: prof.get('name'), message: text('requestRejected', lang),
    appLanguage: lang, user_obj: user, professional_obj: prof, request_obj: request
  }, user);
  if (mirror) {
    mirror.set({ requestStatus: 'REJECTED', rejectText: request.get('rejectText') || '' });
    await mirror.save(null, M);
    // the professional's Rejected list asks for a reply row: a rejection's has no voice
    const rejection = new Parse.Object('ProfessionalInfoReply', {
      user_obj: user, professional_obj: prof, professionalInfoRequest_obj: mirror, isArchived: false
    });
    rejection.setACL(readers(proUser));
    await rejection.save(null, M);
    await dropNotifications({ notificationType: 'RequestMessage', professionalInfoRequest_obj: mirror });
    await notify({
      notificationType: 'ReplyMessage', messageLevel: 'RED', title: name, message: text('requestRejectedPro', proLang, { name }),
      appLanguage: proLang, user_obj: user, professional_obj: prof, professionalInfoRequest_obj: mirror,
      professionalInfoReply_obj: rejection
    }, proUser);
  }
  await recordPush({ channels: [`request_${request.id}`] }, { alert: text('requestRejected', lang), title: prof.get('name') });
}

// ---- clarifications ----

Parse.Cloud.beforeSave('Clarification', async req => {
  if (req.original) return;
  const clarification = req.object;
  const user = requireUser(req);
  const request = await load(clarification.get('request_obj')).catch(() => undefined);
  const answer = await load(clarification.get('reply_obj')).catch(() => undefined);
  if (!request || request.get('user_obj').id !== user.id || !answer || answer.get('request_obj').id !== request.id) {
    throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'Object not found.');
  }
  const prof = await load(request.get('professional_obj'));
  if (!(await isVip(user))) throw fail(306);
  const earlier = await load(request.get('clarification_obj'));
  if (earlier && earlier.get('requestStatus') !== 'REJECTED') throw fail(309);
  if (!(prof.get('abilities') || []).includes('RequestType10')) throw fail(401);
  if (answer.createdAt.getTime() < Date.now() - settings.clarificationDays * 24 * 3600 * 1000) throw fail(308);
  const cost = priceOf(prof, 'RequestType10');
  await checkBalance(user, cost);
  clarification.set({
    user_obj: user, professional_obj: prof, requestType: 'RequestType10', requestStatus: 'TEMPORARY', amount: cost,
    isArchived: false
  });
  if (earlier) clarification.set('previousProfessionalRequest', earlier);
  clarification.setACL(readers(user));
});

Parse.Cloud.afterSave('Clarification', async req => {
  const clarification = req.object;
  if (becameRejected(req)) return rejectClarification(clarification);
  if (req.original) return;
  const user = await load(clarification.get('user_obj'));
  const prof = await load(clarification.get('professional_obj'));
  const request = await load(clarification.get('request_obj'));
  const answer = await load(clarification.get('reply_obj'));
  const proUser = await professionalUser(prof);
  const lang = clarification.get('appLanguage') || request.get('appLanguage');
  const proLang = prof.get('appLanguage') || lang;
  const name = clarification.get('fullName') || request.get('fullName') || user.get('fullname');
  await addBalance(user, -clarification.get('amount'));

  const mirrorRequest = await load(request.get('professionalInfoRequest_obj'));
  const earlier = await load(clarification.get('previousProfessionalRequest'));
  const mirror = new Parse.Object('ProfessionalClarification', {
    user_obj: user, professional_obj: prof, clarification_obj: clarification, professionalInfoRequest_obj: mirrorRequest,
    professionalInfoReply_obj: answer.get('professionalInfoReply_obj'), fullName: name, requestType: 'RequestType10',
    requestText: clarification.get('requestText') || '', requestStatus: 'PENDING', amount: clarification.get('amount'),
    proStatusAtTime: statusOf(prof), isPriority: true, isBlocking: false, isArchived: false
  });
  if (clarification.get('requestVoice')) mirror.set('requestVoice', clarification.get('requestVoice'));
  if (earlier && earlier.get('professionalClarification_obj')) {
    mirror.set('previousProfessionalRequest', earlier.get('professionalClarification_obj'));
  }
  mirror.setACL(readers(proUser));
  await mirror.save(null, M);
  if (mirrorRequest) {
    mirrorRequest.set('professionalClarification_obj', mirror);
    await mirrorRequest.save(null, M);
  }
  request.set('clarification_obj', clarification);
  await request.save(null, M);

  await notify({
    notificationType: 'RequestMessage', title: prof.get('name'), message: text('clarificationSent', lang, { name: prof.get('name') }),
    appLanguage: lang, user_obj: user, professional_obj: prof, request_obj: request, reply_obj: answer,
    clarification_obj: clarification
  }, user);
  await notify({
    notificationType: 'RequestMessage', title: name, message: text('newClarification', proLang, { name }),
    appLanguage: proLang, user_obj: user, professional_obj: prof, professionalClarification_obj: mirror
  }, proUser);
  await update(clarification, { requestStatus: 'PENDING', professionalClarification_obj: mirror });
  await recordPush({ users: [proUser] }, { alert: text('newClarification', proLang, { name }), title: prof.get('name') });
});

Parse.Cloud.beforeSave('ProfessionalClarificationReply', async req => {
  if (req.original || req.master) return;
  const reply = req.object;
  const user = await load(requireUser(req));
  const mirror = await load(reply.get('professionalClarification_obj')).catch(() => undefined);
  if (!mirror || !user.get('professional_obj') || user.get('professional_obj').id !== mirror.get('professional_obj').id) {
    throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'Object not found.');
  }
  if (mirror.get('requestStatus') !== 'PENDING' || mirror.get('professionalClarificationReply_obj')) throw fail(305);
  reply.set({
    user_obj: mirror.get('user_obj'), professional_obj: mirror.get('professional_obj'), isArchived: false,
    professionalInfoRequest_obj: mirror.get('professionalInfoRequest_obj'),
    professionalInfoReply_obj: mirror.get('professionalInfoReply_obj')
  });
  reply.setACL(readers(user));
});

Parse.Cloud.afterSave('ProfessionalClarificationReply', async req => {
  if (req.original || req.master) return;
  const reply = req.object;
  const mirror = await load(reply.get('professionalClarification_obj'));
  const clarification = await load(mirror.get('clarification_obj'));
  const user = await load(clarification.get('user_obj'));
  const prof = await load(clarification.get('professional_obj'));
  const proUser = await professionalUser(prof);
  const lang = clarification.get('appLanguage');
  const proLang = prof.get('appLanguage') || lang;
  const name = mirror.get('fullName');

  const answer = new Parse.Object('ClarificationReply', {
    clarification_obj: clarification, user_obj: user, professional_obj: prof, voice: reply.get('voice'),
    recordingTime: reply.get('recordingTime'), infoReply_obj: clarification.get('reply_obj'),
    infoRequest_obj: clarification.get('request_obj'), isArchived: false
  });
  answer.setACL(readers(user));
  await answer.save(null, M);
  await update(reply, { reply_obj: answer });
  mirror.set({ requestStatus: 'CLOSED', professionalClarificationReply_obj: reply });
  await mirror.save(null, M);
  clarification.set({ requestStatus: 'CLOSED', clarificationReply_obj: answer });
  await clarification.save(null, M);
  await recordResponse(prof, 'RequestType10', clarification.createdAt, clarification.get('amount'));

  await dropNotifications({ notificationType: 'RequestMessage', clarification_obj: clarification });
  await notify({
    notificationType: 'ReplyMessage', messageLevel: 'GREEN', title: prof.get('name'),
    message: text('replyReady', lang, { name: prof.get('name') }), appLanguage: lang, user_obj: user,
    professional_obj: prof, request_obj: clarification.get('request_obj'), reply_obj: clarification.get('reply_obj'),
    clarification_obj: clarification, clarificationReply_obj: answer
  }, user);
  await dropNotifications({ notificationType: 'RequestMessage', professionalClarification_obj: mirror });
  await notify({
    notificationType: 'ReplyMessage', messageLevel: 'GREEN', title: name, message: text('replySent', proLang, { name }),
    appLanguage: proLang, user_obj: user, professional_obj: prof, professionalClarification_obj: mirror,
    professionalClarificationReply_obj: reply
  }, proUser);
  await recordPush({ channels: [`clarification_${clarification.id}`] }, { alert: text('replyReady', lang, { name: prof.get('name') }), title: prof.get('name') });
});

async function rejectClarification(clarification) {
  const user = await load(clarification.get('user_obj'));
  const prof = await load(clarification.get('professional_obj'));
  const proUser = await professionalUser(prof);
  const mirror = await load(clarification.get('professionalClarification_obj'));
  const lang = clarification.get('appLanguage');
  const proLang = prof.get('appLanguage') || lang;
  await addBalance(user, clarification.get('amount') || 0);
  await dropNotifications({ notificationType: 'RequestMessage', clarification_obj: clarification });
  await notify({
    notificationType: 'ReplyMessage', messageLevel: 'RED', title: prof.get('name'), message: text('requestRejected', lang),
    appLanguage: lang, user_obj: user, professional_obj: prof, request_obj: clarification.get('request_obj'),
    reply_obj: clarification.get('reply_obj'), clarification_obj: clarification
  }, user);
  if (mirror) {
    const name = mirror.get('fullName');
    mirror.set({ requestStatus: 'REJECTED', rejectText: clarification.get('rejectText') || '' });
    await mirror.save(null, M);
    const rejection = new Parse.Object('ProfessionalClarificationReply', {
      user_obj: user, professional_obj: prof, professionalClarification_obj: mirror, isArchived: false,
      professionalInfoRequest_obj: mirror.get('professionalInfoRequest_obj'),
      professionalInfoReply_obj: mirror.get('professionalInfoReply_obj')
    });
    rejection.setACL(readers(proUser));
    await rejection.save(null, M);
    await dropNotifications({ notificationType: 'RequestMessage', professionalClarification_obj: mirror });
    await notify({
      notificationType: 'ReplyMessage', messageLevel: 'RED', title: name, message: text('requestRejectedPro', proLang, { name }),
      appLanguage: proLang, user_obj: user, professional_obj: prof, professionalClarification_obj: mirror,
      professionalClarificationReply_obj: rejection
    }, proUser);
  }
  await recordPush({ channels: [`clarification_${clarification.id}`] }, { alert: text('requestRejected', lang), title: prof.get('name') });
}
