// RegisterActivity's script on the portal's register pages: reads each page for the bridge Android and
// fills and submits the page's form. Injected on every page that finishes loading.
function getServiceValues() {
    var values = {};
    var options = document.querySelectorAll('select[name=service] option');
    for (var i = 0; i < options.length; i++) {
        values[options[i].text] = options[i].value;
    }
    Android.setServiceValues(JSON.stringify(values));
}

function setServiceValues1(name) {
    var select = document.querySelector('select[name=service]');
    for (var i = 0; i < select.options.length; i++) {
        if (select.options[i].text == name) {
            select.selectedIndex = i;
        }
    }
    select.form.submit();
}

function getRegionData() {
    var regions = [];
    var rows = document.querySelectorAll('#regions tr');
    for (var i = 0; i < rows.length; i++) {
        regions.push({ regionCode: rows[i].cells[0].textContent, regionName: rows[i].cells[1].textContent });
    }
    Android.showRegion(JSON.stringify(regions));
}

function selectRegion(code) {
    var radio = document.querySelector('input[name=region][value="' + code + '"]');
    radio.checked = true;
    radio.form.submit();
}

function submitCustomerNumber(number) {
    var input = document.querySelector('input[name=consumerNo]');
    input.value = number;
    input.form.submit();
}

function checkErrorForCustomerNumber() {
    var error = document.querySelector('.error');
    if (error) {
        Android.showCustomerNumberErrorMessage(error.textContent);
        return;
    }
    var details = {};
    var rows = document.querySelectorAll('#details tr');
    for (var i = 0; i < rows.length; i++) {
        details[rows[i].cells[0].textContent] = rows[i].cells[1].textContent;
    }
    Android.showCutomerDetails(JSON.stringify(details));
}

function confirmCustomerDetails() {
    document.querySelector('form').submit();
}

function checkClaimDetails() {
    Android.setClaimDetails(JSON.stringify({
        title: document.querySelector('h2').textContent,
        note: document.querySelector('.note').textContent
    }));
}

function submitClaim(user) {
    document.querySelector('input[name=name]').value = user.name;
    document.querySelector('input[name=email]').value = user.email;
    document.querySelector('form').submit();
}

// the portal's answer to the claim
if (document.getElementById('success')) {
    Android.registerComplaintSuccess(document.getElementById('success').textContent);
}
