// A page in node for the injected agent script (argument 1): a fake window, document and
// jsinterface, and the page's trace id in the global the script reads. Runs the script, its click
// hook, a click on a two-line text, a fetch and a JS error, then the script's 3 s report, and prints
// which jsinterface calls came (reports with the trace id they carried, clicks with their link text)
// and whether IxnodorAddEvent is defined.
const calls = [];
const timers = [];
const listeners = {};
const traced = (name) => (m) => calls.push(name + ':' + JSON.parse(m).payload.trace_id);
function el(tag) {
  return { tagName: tag, nodeName: tag, children: [], style: {}, setAttribute() {}, appendChild(c) { return c; },
    addEventListener() {}, getBoundingClientRect() { return { top: 0 }; } };
}
const win = globalThis;
Object.assign(win, {
  window: win,
  document: { hidden: false, documentElement: Object.assign(el('html'), { clientWidth: 360, clientHeight: 640, scrollTop: 0 }),
    createElement: el, getElementsByTagName: () => [], addEventListener() {} },
  navigator: { userAgent: 'Mozilla/5.0 (Linux; Android 15)', platform: 'Linux' },
  location: { href: 'https://shop.example/a', hostname: 'shop.example', pathname: '/a', host: 'shop.example', protocol: 'https:', port: '' },
  history: { pushState() {}, replaceState() {} },
  performance: { timing: {}, getEntriesByType: () => [] },
  ixnodor: 'a:b:c:d:e:trace-9',
  addEventListener(type, f) { (listeners[type] = listeners[type] || []).push(f); }, dispatchEvent() {},
  setInterval(f) { timers.push(f); }, pageYOffset: 0,
  Event: function (t) { this.type = t; }, Request: function () {},
  fetch: () => Promise.resolve(new Response('ok')),
  XMLHttpRequest: function () {},
  jsinterface: {
    getPageId(v) { calls.push('getPageId' + v); return 'page-1'; },
    send(m) { calls.push('send:' + JSON.parse(m).payload.linkText); }, ajaxsend() { calls.push('ajaxsend'); },
    ressend: traced('ressend'), errsend: traced('errsend')
  }
});
win.XMLHttpRequest.prototype = { open() {}, send() {}, addEventListener() {} };
(0, eval)(require('fs').readFileSync(process.argv[2], 'utf8'));
win.IxnodorAddEvent();
win.onclick({ target: Object.assign(el('DIV'), { innerHTML: 'Return\nnow', parentNode: null }) });
(listeners.error || []).forEach(f => f({ message: 'x is not defined', filename: 'app.js', lineno: 7, colno: 1,
  error: { name: 'ReferenceError', stack: 'ReferenceError: x is not defined' } }));
win.fetch('https://shop.example/api/cart').then(() => setTimeout(() => {
  timers.forEach(f => f());
  console.log(JSON.stringify({ calls, addEvent: typeof win.IxnodorAddEvent }));
}, 10));
