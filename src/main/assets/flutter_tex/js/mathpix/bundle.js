/*
 * Plain stand-in for the mathpix renderer bundle. It defines window.markdownToHTML(text, options),
 * which MathJaxUtil's pages and index.html wait for: the text becomes plain HTML (blank lines make
 * paragraphs, newlines line breaks) and each LaTeX part ($...$, $$...$$, \(...\), \[...\]) is kept as
 * its source text in <span class="math">. No markdown or math library; nothing is fetched.
 * With options.htmlTags the text's own HTML tags are kept; otherwise they are shown as text.
 */
(function () {
  var MATH = /(\$\$[\s\S]+?\$\$|\\\[[\s\S]+?\\\]|\\\([\s\S]+?\\\)|\$[^$\n]+?\$)/g;

  function escapeText(text, keepTags) {
    text = text.replace(/&(?!#?\w+;)/g, '&amp;');
    if (keepTags) return text.replace(/<(?![a-zA-Z\/!])/g, '&lt;');
    return text.replace(/</g, '&lt;').replace(/>/g, '&gt;');
  }

  window.markdownToHTML = function (input, options) {
    var keepTags = !!(options && options.htmlTags);
    return String(input == null ? '' : input).split(/\n\s*\n/).map(function (block) {
      // split() with a capturing group puts the LaTeX parts at the odd indices.
      return '<p>' + block.split(MATH).map(function (part, i) {
        return i % 2 ? '<span class="math">' + escapeText(part, false) + '</span>' : escapeText(part, keepTags);
      }).join('').replace(/\n/g, '<br>') + '</p>';
    }).join('');
  };
})();
