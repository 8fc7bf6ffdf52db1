// Stand-in for the electricity board's portal, which can't be had here: the register flow at
// /awp/userRegister and the mobile-number entry page at /mobilenoentry/, over a small consumer table.
// Start: node stubs/portal/server.js [port] (8087 by default).
const http = require('http');

const services = { LT: 'Low Tension', HT: 'High Tension' };
const regions = { '01': 'Chennai North', '05': 'Madurai', '09': 'Coimbatore' };
const consumers = {
    '0110001234': { region: '01', service: 'LT', name: 'R. Kumar', address: '12 Anna Salai, Chennai' },
    '0520004321': { region: '05', service: 'LT', name: 'S. Meena', address: '4 West Masi Street, Madurai' },
    '0930000077': { region: '09', service: 'HT', name: 'Kovai Mills', address: 'Avinashi Road, Coimbatore' },
};

function page(body, chrome) {
    return '<!DOCTYPE html><html><head><title>TNEB</title></head><body>' +
        (chrome ? '<header>TNEB Online</header><nav><a href="/">Home</a> <a href="/bill">Pay bill</a></nav>' : '') +
        body + (chrome ? '<footer>Tamil Nadu Electricity Board</footer>' : '') + '</body></html>';
}

function form(step, fields, body) {
    return '<form method="post" action="/awp/userRegister"><input type="hidden" name="step" value="' + step + '">' +
        Object.keys(fields).map(k => '<input type="hidden" name="' + k + '" value="' + fields[k] + '">').join('') +
        body + '<button type="submit">Next</button></form>';
}

function numberForm(f, error) {
    return (error ? '<div class="error">' + error + '</div>' : '') +
        form('number', { service: f.service, region: f.region }, 'Consumer Number <input name="consumerNo">');
}

function register(f) {
    const consumer = consumers[f.consumerNo];
    const codes = Object.keys(regions)
        .filter(code => Object.values(consumers).some(c => c.region == code && c.service == f.service));
    switch (f.step) {
    case 'service':
        return '<table id="regions">' + codes.map(code => '<tr><td>' + code + '</td><td>' + regions[code] + '</td></tr>').join('') +
            '</table>' + form('region', { service: f.service },
                codes.map(code => '<input type="radio" name="region" value="' + code + '">').join(''));
    case 'region':
        return numberForm(f);
    case 'number':
        if (!consumer || consumer.region != f.region || consumer.service != f.service) {
            return numberForm(f, 'Consumer number ' + f.consumerNo + ' is not found in region ' + f.region);
        }
        return '<table id="details"><tr><th>Consumer Number</th><td>' + f.consumerNo + '</td></tr><tr><th>Name</th><td>' +
            consumer.name + '</td></tr><tr><th>Address</th><td>' + consumer.address + '</td></tr><tr><th>Service</th><td>' +
            services[consumer.service] + '</td></tr></table>' + form('confirm', { consumerNo: f.consumerNo }, '');
    case 'confirm':
        return '<h2>Register for consumer ' + f.consumerNo + '</h2><p class="note">The password will be sent to the email given.</p>' +
            form('claim', { consumerNo: f.consumerNo }, 'Name <input name="name"> Email <input name="email">');
    case 'claim':
        return '<div id="success">Password for ' + f.name + ' (consumer ' + f.consumerNo + ') has been sent to ' + f.email + '</div>';
    }
    return form('service', {}, '<select name="service">' +
        Object.keys(services).map(k => '<option value="' + k + '">' + services[k] + '</option>').join('') + '</select>');
}

function mobile(f) {
    if (!f.consumerNo) {
        return '<form method="post">Consumer Number <input name="consumerNo"> Mobile Number <input name="mobile">' +
            '<button type="submit">Register</button></form>';
    }
    const consumer = consumers[f.consumerNo];
    return '<p id="answer">' + (consumer ? 'Mobile number ' + f.mobile + ' is registered for ' + consumer.name +
        ' (consumer ' + f.consumerNo + ')' : 'Consumer number ' + f.consumerNo + ' is not found') + '</p>';
}

const server = http.createServer((req, res) => {
    let body = '';
    req.on('data', chunk => body += chunk);
    req.on('end', () => {
        const f = Object.fromEntries(new URLSearchParams(body));
        const path = new URL(req.url, 'http://portal').pathname;
        const html = path == '/awp/userRegister' ? page(register(f)) : path == '/mobilenoentry/' ? page(mobile(f), true) : null;
        res.writeHead(html ? 200 : 404, { 'Content-Type': 'text/html; charset=utf-8' });
        res.end(html || 'Not found');
    });
});

module.exports = server;
if (require.main === module) {
    server.listen(Number(process.argv[2] || 8087));
}
