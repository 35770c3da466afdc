// Stand-in for the outside hosts the API calls (WordPress sites, SMS gateway, Statcounter,
// error-log service), for local runs only. Requests arrive as /<host[:port]>/<path>?<query>.
'use strict';
const http = require('http');
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');

const PORT = Number(process.env.STUBS_PORT || 8090);
const DATA_FILE = process.env.STUBS_DATA || path.join(__dirname, 'data.json');

// ---- data.json (re-read whenever the file changes; in-memory edits are then dropped) ----
let data = null;
let dataMtime = 0;
function loadData() {
  const mtime = fs.statSync(DATA_FILE).mtimeMs;
  if (data && mtime === dataMtime) return;
  const raw = JSON.parse(fs.readFileSync(DATA_FILE, 'utf8'));
  data = {
    categories: raw.categories || [],
    posts: raw.posts || [],
    pageviews: raw.pageviews || {},
    errors: raw.errors || [],
  };
  dataMtime = mtime;
  console.log(`[data] loaded ${DATA_FILE}: ${data.categories.length} categories, ${data.posts.length} posts, ` +
    `${Object.keys(data.pageviews).length} pageview days, ${data.errors.length} error entries`);
}

// ---- in-memory state ----
const wpUsers = new Map();   // host -> { nextId, list: [user] }
const smsCodes = new Map();  // phone number -> { code, expires }
const smsSent = [];          // { sms_id, number, message, status }
let nextSmsId = 1;
const CODE_TTL_MS = 5 * 60 * 1000;

// ---- helpers ----
function send(res, status, body) {
  const text = JSON.stringify(body);
  res.writeHead(status, { 'Content-Type': 'application/json; charset=UTF-8' });
  res.end(text);
  console.log(`  -> ${status} ${text.length > 300 ? text.slice(0, 300) + '...' : text}`);
}
function wpError(res, status, code, message) {
  send(res, status, { code, message, data: { status } });
}
function intParam(q, name, def) {
  const v = parseInt(q.get(name), 10);
  return Number.isFinite(v) && v > 0 ? v : def;
}
function project(obj, fieldsParam) {
  if (!fieldsParam) return obj;
  const fields = fieldsParam.split(',').map(s => s.trim()).filter(Boolean);
  const out = {};
  for (const f of fields) if (f in obj) out[f] = obj[f];
  return out;
}
function idList(value) {
  return (value || '').split(',').map(s => s.trim()).filter(Boolean).map(Number).filter(Number.isFinite);
}
function toMs(s) {
  return Date.parse(String(s).trim().replace(' ', 'T'));
}
function safeDecode(s) {
  try { return decodeURIComponent(s.replace(/\+/g, ' ')); } catch (e) { return s; }
}
function banner(title, lines) {
  console.log('\n' + '*'.repeat(60) + `\n*** ${title}\n` + lines.map(l => `*** ${l}`).join('\n') + '\n' + '*'.repeat(60));
}

// ---- WordPress sites: /wp-json/wp/v2/... ----
function usersOf(host) {
  if (!wpUsers.has(host)) wpUsers.set(host, { nextId: 1, list: [] });
  return wpUsers.get(host);
}
function userJson(u) {
  // id must come first: a caller reads the id as the text between the first ':' and the first ','
  return { id: u.id, username: u.username, name: u.name, email: u.email,
    first_name: u.first_name, last_name: u.last_name, slug: u.slug };
}
function applyUserFields(u, b) {
  for (const f of ['first_name', 'last_name', 'name', 'email']) if (typeof b[f] === 'string') u[f] = b[f];
}

function wordpress(req, res, host, rest, q, body) {
  loadData();
  let m;
  if (rest === 'users' && req.method === 'GET') {
    const term = (q.get('search') || '').toLowerCase();
    const found = usersOf(host).list
      .filter(u => [u.username, u.name, u.email].some(v => (v || '').toLowerCase().includes(term)))
      .slice(0, intParam(q, 'per_page', 10))
      .map(u => project(userJson(u), q.get('_fields')));
    return send(res, 200, found);
  }
  if (rest === 'users' && req.method === 'POST') {
    const b = body || {};
    if (!b.username || !b.email || !b.password) {
      return wpError(res, 400, 'rest_missing_callback_param', 'Missing parameter(s): username, email, password');
    }
    const store = usersOf(host);
    if (store.list.some(u => u.username.toLowerCase() === String(b.username).toLowerCase())) {
      return wpError(res, 400, 'existing_user_login', 'Sorry, that username already exists!');
    }
    const u = { id: store.nextId++, username: String(b.username), name: String(b.username),
      email: String(b.email), first_name: '', last_name: '', slug: String(b.username).toLowerCase() };
    applyUserFields(u, b);
    store.list.push(u);
    console.log(`  [wp ${host}] created user #${u.id} ${u.username} <${u.email}>`);
    return send(res, 201, userJson(u));
  }
  if ((m = rest.match(/^users\/(\d+)$/)) && ['PUT', 'POST', 'PATCH'].includes(req.method)) {
    const u = usersOf(host).list.find(x => x.id === Number(m[1]));
    if (!u) return wpError(res, 404, 'rest_user_invalid_id', 'Invalid user ID.');
    applyUserFields(u, body || {});
    return send(res, 200, userJson(u));
  }
  if ((m = rest.match(/^users\/(\d+)$/)) && req.method === 'GET') {
    const u = usersOf(host).list.find(x => x.id === Number(m[1]));
    if (!u) return wpError(res, 404, 'rest_user_invalid_id', 'Invalid user ID.');
    return send(res, 200, project(userJson(u), q.get('_fields')));
  }
  if (rest === 'categories' && req.method === 'GET') {
    const list = data.categories.slice(0, intParam(q, 'per_page', 10)).map(c => project(c, q.get('_fields')));
    return send(res, 200, list);
  }
  if (rest === 'posts' && req.method === 'GET') {
    const status = q.get('status') || 'publish';
    const cats = idList(q.get('categories'));
    const after = q.get('after') ? toMs(q.get('after')) : null;
    if (after !== null && Number.isNaN(after)) {
      return wpError(res, 400, 'rest_invalid_param', 'Invalid parameter(s): after');
    }
    const desc = (q.get('order') || 'desc').toLowerCase() !== 'asc';
    let list = data.posts
      .filter(p => (p.status || 'publish') === status)
      .filter(p => cats.length === 0 || (p.categories || []).some(c => cats.includes(Number(c))))
      .filter(p => after === null || toMs(p.date) > after);
    const orderby = q.get('orderby') || 'date';
    list.sort((a, b) => {
      const d = orderby === 'id' ? a.id - b.id : toMs(a.date) - toMs(b.date);
      return desc ? -d : d;
    });
    list = list.slice(0, intParam(q, 'per_page', 10)).map(p => project(p, q.get('_fields')));
    return send(res, 200, list);
  }
  if ((m = rest.match(/^posts\/(\d+)$/))) {
    const p = data.posts.find(x => x.id === Number(m[1]));
    if (!p) return wpError(res, 404, 'rest_post_invalid_id', 'Invalid post ID.');
    if (['PUT', 'POST', 'PATCH'].includes(req.method)) {
      const st = (body || {}).status;
      if (st !== undefined) {
        if (!['publish', 'pending', 'draft', 'private', 'future'].includes(st)) {
          return wpError(res, 400, 'rest_invalid_param', 'Invalid parameter(s): status');
        }
        console.log(`  [wp ${host}] post #${p.id} status ${p.status || 'publish'} -> ${st}`);
        p.status = st;
      }
    }
    return send(res, 200, p);
  }
  return wpError(res, 404, 'rest_no_route', 'No route was found matching the URL and request method.');
}

// ---- SMS gateway ----
function smsGateway(req, res, rest, q, body) {
  const b = body || {};
  if (rest === '/auth2/get_token_auth/' && req.method === 'POST') {
    const token = crypto.randomBytes(20).toString('hex');
    console.log(`  [sms] token for ${b.username}: ${token}`);
    return send(res, 200, { token });
  }
  if (rest === '/apiv2/smscode/' && req.method === 'POST') {
    if (!b.phone_number) return send(res, 400, { code: 400, message: 'phone_number manquant' });
    const code = String(crypto.randomInt(0, 1000000)).padStart(6, '0');
    smsCodes.set(String(b.phone_number), { code, expires: Date.now() + CODE_TTL_MS });
    banner('SMS CODE', [`number: ${b.phone_number}`, `code:   ${code}   (valid 5 minutes)`]);
    return send(res, 200, { message: 'Code envoyé', code: 200 });
  }
  if (rest === '/apiv2/verify_code/' && req.method === 'POST') {
    const number = String(b.phone_number || '');
    const live = smsCodes.get(number);
    if (live && live.expires > Date.now() && String(b.code || '').trim() === live.code) {
      smsCodes.delete(number);
      console.log(`  [sms] code for ${number} validated`);
      return send(res, 200, { code: 200, message: 'Le code a été validé' });
    }
    console.log(`  [sms] code ${b.code} for ${number} rejected` + (live && live.expires <= Date.now() ? ' (expired)' : ''));
    return send(res, 200, { code: 400, message: 'Code invalide' });
  }
  if (rest === '/apiv2/sms/' && (q.has('id') || req.method === 'GET')) {
    const s = smsSent.find(x => x.sms_id === q.get('id'));
    return send(res, 200, s ? [{ sms_id: s.sms_id, number: s.number, status: s.status }] : []);
  }
  if (rest === '/apiv2/sms/' && req.method === 'POST') {
    if (!b.number || !b.message) return send(res, 400, { code: 400, message: 'number et message requis' });
    const s = { sms_id: String(nextSmsId++), number: String(b.number), message: String(b.message), status: 'delivered' };
    smsSent.push(s);
    banner(`SMS #${s.sms_id}`, [`to: ${s.number}`, ...s.message.split('\n')]);
    return send(res, 200, { message: 'success', status: 'sent', sms_id: s.sms_id, code: 200 });
  }
  return null;
}

// ---- Statcounter ----
function statcounter(req, res, q) {
  loadData();
  const day = (d, m, y) => new Date(Date.UTC(Number(y), Number(m) - 1, Number(d)));
  const start = day(q.get('sd'), q.get('sm'), q.get('sy'));
  const end = day(q.get('ed') || q.get('sd'), q.get('em') || q.get('sm'), q.get('ey') || q.get('sy'));
  if (Number.isNaN(start.getTime()) || Number.isNaN(end.getTime())) {
    return send(res, 200, { '@attributes': { status: 'fail' }, error: [{ description: 'Invalid date range (sd/sm/sy, ed/em/ey)' }] });
  }
  const totals = new Map();
  for (let d = start, i = 0; d <= end && i < 3700; d = new Date(d.getTime() + 86400000), i++) {
    const views = data.pageviews[d.toISOString().slice(0, 10)] || {};
    for (const [url, n] of Object.entries(views)) totals.set(url, (totals.get(url) || 0) + Number(n || 0));
  }
  const sc = [...totals.entries()].sort((a, b) => b[1] - a[1])
    .slice(0, intParam(q, 'n', 20))
    .map(([url, n]) => ({ url, page_views: String(n) }));
  return send(res, 200, { '@attributes': { status: 'ok' }, sc_data: sc });
}

// ---- error-log service ----
function errorLog(req, res, body) {
  loadData();
  if (req.method === 'GET') return send(res, 200, data.errors);
  if (req.method === 'PUT') {
    if (!Array.isArray(body)) return send(res, 400, { error: 'expected a JSON array' });
    data.errors = body;
    console.log(`  [errors] replaced with ${body.length} entries (${body.filter(e => e && e.vu).length} seen)`);
    return send(res, 200, 'ok'); // sent as the JSON string "ok"
  }
  return null;
}

// ---- dispatch ----
function route(req, res, host, rest, q, body) {
  if (rest.startsWith('/wp-json/wp/v2/')) {
    return wordpress(req, res, host, rest.slice('/wp-json/wp/v2/'.length).replace(/\/$/, ''), q, body);
  }
  if (host === 'sms.tinsight.tech') return smsGateway(req, res, rest, q, body);
  if (host === 'api.statcounter.com' && rest.replace(/\/$/, '') === '/stats' && req.method === 'GET') {
    return statcounter(req, res, q);
  }
  if (host === 'localhost:8083' && rest === '/api/momar/logs/errors') return errorLog(req, res, body);
  return null;
}

const server = http.createServer((req, res) => {
  const chunks = [];
  req.on('data', c => chunks.push(c));
  req.on('end', () => {
    const text = Buffer.concat(chunks).toString('utf8');
    const qi = req.url.indexOf('?');
    const rawPath = qi < 0 ? req.url : req.url.slice(0, qi);
    const rawQuery = qi < 0 ? '' : req.url.slice(qi + 1);
    const seg = rawPath.split('/');
    const host = safeDecode(seg[1] || '').toLowerCase();
    const rest = '/' + seg.slice(2).join('/');
    console.log(`\n${new Date().toISOString()} ${req.method} host=${host} path=${rest}` +
      (rawQuery ? ` query=${safeDecode(rawQuery)}` : '') +
      (text ? ` body=${text.length > 1000 ? text.slice(0, 1000) + '...' : text}` : ''));
    let body = null;
    if (text.trim()) {
      try { body = JSON.parse(text); } catch (e) { return send(res, 400, { code: 'invalid_json', message: e.message }); }
    }
    try {
      if (route(req, res, host, rest, new URLSearchParams(rawQuery), body) === null) {
        send(res, 404, { code: 'stub_no_route', message: `No stand-in for ${req.method} ${host}${rest}` });
      }
    } catch (e) {
      console.error(e);
      send(res, 500, { code: 'stub_error', message: e.message });
    }
  });
});

loadData();
server.listen(PORT, '127.0.0.1', () => console.log(`stand-in server on http://127.0.0.1:${PORT}/<host>/<path>`));
