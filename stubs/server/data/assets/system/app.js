// Shared by the module pages: calls to the app's EssenzaCordovaPlugin bridge, the output line,
// and the page's ready call once Cordova fires deviceready.
function bridge(action, args, done) {
    cordova.exec(done || function () {}, function (error) { show('Error: ' + error); }, 'EssenzaCordovaPlugin', action, args);
}
function show(text) { document.getElementById('output').textContent = text; }
document.addEventListener('deviceready', function () { bridge('onModuleReady', [true]); }, false);
