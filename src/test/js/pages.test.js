// Runs the page scripts on the portal stand-in's pages as the WebView would, with a recording Android.
const { test, before, after } = require('node:test');
const assert = require('node:assert');
const fs = require('fs');
const { JSDOM } = require('jsdom');
const server = require('../../../stubs/portal/server.js');

let base, page;
const calls = [];
before(() => new Promise(resolve => server.listen(0, () => {
    base = 'http://localhost:' + server.address().port;
    resolve();
})));
after(() => server.close());

// loads a page and injects the asset; a form's submit() posts it and the answer page opens the same way
async function open(url, asset, body) {
    const res = await fetch(url, body && { method: 'POST', body });
    const window = new JSDOM(await res.text(), { url, runScripts: 'outside-only' }).window;
    window.Android = new Proxy({}, { get: (target, name) => arg => calls.push([name, arg]) });
    window.next = new Promise(resolve => window.HTMLFormElement.prototype.submit = function () {
        resolve(open(this.action, asset, new URLSearchParams(new window.FormData(this))));
    });
    window.eval(fs.readFileSync(__dirname + '/../../main/assets/' + asset, 'utf8'));
    return window;
}

function lastCall(name) {
    const call = calls.pop();
    assert.strictEqual(call[0], name);
    return call[1];
}

test('service types are handed over and the chosen one is submitted', async () => {
    page = await open(base + '/awp/userRegister?execution=e1s1', 'register.js');
    page.getServiceValues();
    assert.deepStrictEqual(JSON.parse(lastCall('setServiceValues')), { 'Low Tension': 'LT', 'High Tension': 'HT' });
    page.setServiceValues1('Low Tension');
    page = await page.next;
});

test('the regions of that service are handed over and the chosen one is submitted', async () => {
    page.getRegionData();
    assert.deepStrictEqual(JSON.parse(lastCall('showRegion')),
        [{ regionCode: '01', regionName: 'Chennai North' }, { regionCode: '05', regionName: 'Madurai' }]);
    page.selectRegion('05');
    page = await page.next;
});

test('an unknown consumer number gives the portal error, a known one its details', async () => {
    page.submitCustomerNumber('0110001234');
    page = await page.next;
    page.checkErrorForCustomerNumber();
    assert.strictEqual(lastCall('showCustomerNumberErrorMessage'), 'Consumer number 0110001234 is not found in region 05');
    page.submitCustomerNumber('0520004321');
    page = await page.next;
    page.checkErrorForCustomerNumber();
    assert.deepStrictEqual(JSON.parse(lastCall('showCutomerDetails')), { 'Consumer Number': '0520004321',
        Name: 'S. Meena', Address: '4 West Masi Street, Madurai', Service: 'Low Tension' });
});

test('confirming brings the claim page, whose title and note are handed over', async () => {
    page.confirmCustomerDetails();
    page = await page.next;
    page.checkClaimDetails();
    assert.deepStrictEqual(JSON.parse(lastCall('setClaimDetails')),
        { title: 'Register for consumer 0520004321', note: 'The password will be sent to the email given.' });
});

test('the claim is submitted and the answer page reports success by itself', async () => {
    page.submitClaim({ name: 'Meena', email: 'meena@example.com' });
    await page.next;
    assert.strictEqual(lastCall('registerComplaintSuccess'),
        'Password for Meena (consumer 0520004321) has been sent to meena@example.com');
});

test('the mobile-number page shows its form alone, and the form registers', async () => {
    page = await open(base + '/mobilenoentry/', 'register_mobile_number.js');
    page.hideElements();
    for (const part of page.document.querySelectorAll('header, nav, footer')) {
        assert.strictEqual(part.style.display, 'none');
    }
    page.document.querySelector('input[name=consumerNo]').value = '0110001234';
    page.document.querySelector('input[name=mobile]').value = '9876543210';
    page.document.querySelector('form').submit();
    page = await page.next;
    assert.strictEqual(page.document.getElementById('answer').textContent,
        'Mobile number 9876543210 is registered for R. Kumar (consumer 0110001234)');
});
