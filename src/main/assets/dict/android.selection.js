// Reports the words selected in a transcript to SelectionWebHelper through the page's
// "SelectionBridge" interface, using the browser's own selection API.
(function () {
    var selecting = false;
    var timer = null;
    document.addEventListener('selectionchange', function () {
        var text = window.getSelection().toString().trim();
        if (text.length > 0 && !selecting) {
            selecting = true;
            SelectionBridge.onSelectionStart();
        } else if (text.length === 0 && selecting) {
            selecting = false;
            SelectionBridge.onSelectionEnd();
        }
        clearTimeout(timer);
        // The word goes out once the selection has stopped changing.
        timer = setTimeout(function () {
            var word = window.getSelection().toString().trim();
            if (word.length > 0) {
                SelectionBridge.onWordSelected(word);
            }
        }, 600);
    });
})();
