// RegisterMobileNumber's script: leaves only the portal's form on the mobile-number entry page.
function hideElements() {
    var chrome = document.querySelectorAll('header, nav, footer');
    for (var i = 0; i < chrome.length; i++) {
        chrome[i].style.display = 'none';
    }
}
