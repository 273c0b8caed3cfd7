// The app's own web service ("WCF") on port 1338. Three bases serve the same endpoints:
// /service/ (primary), /fallback/ (used after a non-200 answer) and /ssl/ (RegisterTCProductLog).
// GETs answer from config/web-service.json; each POST is appended to data/web-service/<Endpoint>.jsonl.
// For tests only: data/web-service-override.json, while it exists, replaces answers by name
// (e.g. {"GetConfigResult": [...]}); a null answers 503.
const fs = require('fs');
const path = require('path');
const express = require('express');

const POSTS = ['RegisterAnalytics', 'RegisterLiveUser', 'RemoveLiveUser', 'SendContactUs',
  'RegisterProductTransactionv2', 'RegisterTCProductLog'];
// an empty zip archive: the placeholder the update job downloads as Kuwwati.apk
const PLACEHOLDER_APK = Buffer.from([0x50, 0x4b, 0x05, 0x06, ...new Array(18).fill(0)]);

const parseJson = text => {
  try {
    return JSON.parse(text);
  } catch (e) {
    return text;
  }
};

module.exports = function webService({ dataDir, settings, filesDir }) {
  const postsDir = path.join(dataDir, 'web-service');
  fs.mkdirSync(postsDir, { recursive: true });
  const app = express();
  const base = express.Router();

  // {base}GetConfig/{guid}!!2 and {base}GetAnalytics/{guid}!!2
  base.get('/:method/:key', (req, res, next) => {
    const result = `${req.params.method}Result`;
    if (!['GetConfig', 'GetAnalytics'].includes(req.params.method)) return next();
    if (req.params.key !== `${settings.appGuid}!!2`) return res.status(404).json({ error: 'unknown application' });
    const override = path.join(dataDir, 'web-service-override.json');
    const answers = fs.existsSync(override) ? Object.assign({}, settings, JSON.parse(fs.readFileSync(override, 'utf8'))) : settings;
    if (answers[result] === null) return res.status(503).end();
    res.json({ [result]: answers[result] });
  });

  base.post('/:endpoint', express.text({ type: () => true, limit: '10mb' }), (req, res, next) => {
    const endpoint = req.params.endpoint;
    if (!POSTS.includes(endpoint)) return next();
    const record = {
      time: new Date().toISOString(),
      base: req.baseUrl.replace(/^\//, ''),
      endpoint,
      body: parseJson(typeof req.body === 'string' ? req.body : ''),
      // header bytes arrive as latin1: read them back as UTF-8
      jsonHeader: req.get('json') === undefined ? null : parseJson(Buffer.from(req.get('json'), 'latin1').toString('utf8'))
    };
    fs.appendFileSync(path.join(postsDir, `${endpoint}.jsonl`), JSON.stringify(record) + '\n');
    res.json({ [`${endpoint}Result`]: true });
  });

  // tests only: while a file data/web-service/<base>.down exists, that base answers 500
  const down = name => (req, res, next) => (fs.existsSync(path.join(postsDir, `${name}.down`)) ? res.status(500).end() : next());
  for (const name of ['service', 'fallback', 'ssl']) app.use(`/${name}`, down(name), base);

  app.get('/terms', (req, res) => res.sendFile(path.join(__dirname, 'public', 'terms.html')));
  // the pages a general message opens in PollActivity (feedback, campaign); they call its "Android" bridge
  app.get('/poll', (req, res) => res.sendFile(path.join(__dirname, 'public', 'poll.html')));
  app.get('/campaign', (req, res) => res.sendFile(path.join(__dirname, 'public', 'campaign.html')));
  app.get('/files/Kuwwati.apk', (req, res) => res.type('application/vnd.android.package-archive').send(PLACEHOLDER_APK));
  // DefaultConfig.archiveBaseUrl + ParseFile name: the archived copy of an uploaded file
  app.get('/archive/:name', (req, res) => {
    const file = path.join(filesDir, encodeURIComponent(req.params.name));
    if (!fs.existsSync(file)) return res.status(404).end();
    res.sendFile(file);
  });
  app.get('/health', (req, res) => res.json({ status: 'ok' }));
  return app;
};
