<div id="fr-loading" class="fr-loading-${rtype}">
<script type="application/json" id="fr-browserbg">${browserbg}</script>
<input type="hidden" id="fr-singlesheet" value="${__singlesheet__}">
<input type="hidden" id="fr-reportindex" value="${reportIndex}">
<script type="text/javascript">
var frLoading = {rtype: "${rtype}", sheets: ${sheets}, param: ${param}};
${rtype_js}
</script>
</div>
