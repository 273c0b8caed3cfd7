// The app's backend stand-in, on 127.0.0.1 only: Parse (port 1337, mount /parse) on PostgreSQL,
// and in the same process the app's web service (port 1338). Settings and catalogue are read from
// config/ at start; mails, uploaded files, web-service posts and logs go to data/.
const fs = require('fs');
const path = require('path');
const http = require('http');
const DATA_DIR = path.join(__dirname, 'data');
// parse-server's logger opens its folder when it is first required
process.env.PARSE_SERVER_LOGS_FOLDER = path.join(DATA_DIR, 'logs');
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');
const MailFolderAdapter = require('./mail-adapter');
const schema = require('./schema');
const webService = require('./web-service');

const HOST = '127.0.0.1';
const PARSE_PORT = 1337;
const WEB_PORT = 1338;
const APP_ID = 'kuwwati-app';
const MASTER_KEY = 'kuwwati-master-key';
const SERVER_URL = `http://${HOST}:${PARSE_PORT}/parse`;
const CONFIG_DIR = path.join(__dirname, 'config');
const DATABASE_URI = 'postgres://postgres@127.0.0.1:5433/kuwwati';

const readConfig = name => JSON.parse(fs.readFileSync(path.join(CONFIG_DIR, name), 'utf8'));

async function parseRest(method, route, body) {
  const res = await fetch(`${SERVER_URL}/${route}`, {
    method,
    headers: { 'X-Parse-Application-Id': APP_ID, 'X-Parse-Master-Key': MASTER_KEY, 'Content-Type': 'application/json' },
    body: body ? JSON.stringify(body) : undefined
  });
  if (!res.ok) throw new Error(`${method} ${route}: ${res.status} ${await res.text()}`);
  return res.json();
}

// Rows the app reads at its start: Parse Config (DefaultConfig), ServiceType, FreeStoreConfig.
async function seed() {
  await parseRest('PUT', 'config', { params: readConfig('default-config.json') });
  for (const row of readConfig('service-types.json')) {
    const where = encodeURIComponent(JSON.stringify({ MType: row.MType }));
    const found = (await parseRest('GET', `classes/ServiceType?where=${where}&limit=1`)).results[0];
    await parseRest(found ? 'PUT' : 'POST', `classes/ServiceType${found ? `/${found.objectId}` : ''}`, row);
  }
  const free = (await parseRest('GET', 'classes/FreeStoreConfig?limit=1')).results[0];
  await parseRest(free ? 'PUT' : 'POST', `classes/FreeStoreConfig${free ? `/${free.objectId}` : ''}`,
    readConfig('free-store-config.json'));
  // the migration shuts addField on every class; open it again where clients write rows
  for (const d of schema.clientWritten) {
    await parseRest('PUT', `schemas/${d.className}`, { className: d.className, classLevelPermissions: d.classLevelPermissions });
  }
}

async function main() {
  fs.mkdirSync(DATA_DIR, { recursive: true });
  // the files adapter keeps its folder relative to the working directory: data/files
  process.chdir(DATA_DIR);
  const parseServer = new ParseServer({
    appId: APP_ID,
    clientKey: 'kuwwati-client-key',
    masterKey: MASTER_KEY,
    masterKeyIps: ['127.0.0.1', '::1'],
    appName: 'Kuwwati',
    databaseURI: DATABASE_URI,
    serverURL: SERVER_URL,
    publicServerURL: SERVER_URL,
    cloud: path.join(__dirname, 'cloud', 'main.js'),
    filesAdapter: new FSFilesAdapter(),
    verifyUserEmails: true,
    preventLoginWithUnverifiedEmail: false,
    passwordPolicy: { resetPasswordSuccessOnInvalidEmail: false },
    emailAdapter: MailFolderAdapter(path.join(DATA_DIR, 'mail')),
    enforcePrivateUsers: false,
    allowClientClassCreation: false,
    schema: { definitions: schema.definitions, lockSchemas: false, strict: false },
    logsFolder: process.env.PARSE_SERVER_LOGS_FOLDER
  });
  await parseServer.start();

  const parseApp = express();
  // the app tells an unknown e-mail on password reset by code 205 (EMAIL_NOT_FOUND); parse-server 9
  // answers 101 there
  parseApp.use('/parse/requestPasswordReset', (req, res, next) => {
    const json = res.json.bind(res);
    res.json = body => json(body && body.code === 101 ? Object.assign({}, body, { code: 205 }) : body);
    next();
  });
  parseApp.use('/parse', parseServer.app);
  await new Promise(resolve => http.createServer(parseApp).listen(PARSE_PORT, HOST, resolve));
  await seed();

  const webApp = webService({ dataDir: DATA_DIR, settings: readConfig('web-service.json'), filesDir: path.join(DATA_DIR, 'files') });
  // the app sends each post's JSON a second time in a header named json
  const webServer = http.createServer({ maxHeaderSize: 1024 * 1024, insecureHTTPParser: true }, webApp);
  await new Promise(resolve => webServer.listen(WEB_PORT, HOST, resolve));
  console.log(`backend stand-in ready: ${SERVER_URL} and http://${HOST}:${WEB_PORT}/`);
}

main().catch(err => {
  console.error(err);
  process.exit(1);
});
